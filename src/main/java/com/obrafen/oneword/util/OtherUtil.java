/*
 * Date helpers built on Calendar in the China locale. getBirth_Count and getdate_Count use the
 * same borrow arithmetic to split the span from a 1-based year, month and day up to now into
 * years, months and days; the first formats the span as text and the second returns it as an
 * array. getday_Count and getfuturnday_Count give whole-day differences between midnights, in
 * opposite directions. getDateStr shifts a yyyy-MM-dd string by a number of days.
 */
package com.obrafen.oneword.util;

import android.annotation.SuppressLint;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class OtherUtil {
    public static String getBirth_Count(int gyear,int gmonth,int gday)
    {
        Calendar calendar=Calendar.getInstance(Locale.CHINA);
        int now_year=calendar.get(Calendar.YEAR);
        int now_month=calendar.get(Calendar.MONTH)+1;
        int now_day=calendar.get(Calendar.DATE)+1;
        int year=0,month=0,day=0;
        // If the computed now_day is below gday, 30 days are borrowed and the month is lowered. If
        // the month is then below gmonth, 12 months and one year are borrowed. Example with
        // now_day 10, now_month 3, gday 20 and gmonth 5: day=10+30-20=20, now_month becomes 2,
        // month=2+12-5=9, and year=now_year-gyear-1.
        if(now_day>=gday)
        {
            day=now_day-gday;
            if(now_month>=gmonth)
            {
                month=now_month-gmonth;
                year=now_year-gyear;
            }
            else
            {
                month=now_month+12-gmonth;
                year=now_year-gyear-1;
            }
        }
        else
        {
            day=now_day+30-gday;
            now_month=now_month-1;
            if(now_month>=gmonth)
            {
                month=now_month-gmonth;
                year=now_year-gyear;
            }
            else
            {
                month=now_month+12-gmonth;
                year=now_year-gyear-1;
            }
        }
        String date=null;
        // A zero year-and-month span with zero days and any negative year both give the not-born
        // text; zero years with some months gives months and days, and positive years give the
        // full string.
        if(year==0&&month==0)
        {
            if(day==0)
            {
                date="未出生";
            }
            else
            {
                date=day+"天";
            }
        }
        else if(year==0&&month!=0)
        {
            date=month+"月"+day+"天";
        }
        else if(year>0)
        {
            date=year+"年"+month+"月"+day+"天";
        }
        else{
            date="未出生";
        }

        return date;
    }
    /*得到天数差值*/
    public static int getday_Count(int gyear,int gmonth,int gday)
    {
        Calendar fromCalendar = Calendar.getInstance(Locale.CHINA);
        // The input month is 1-based, hence gmonth-1. Both ends are set to midnight so only
        // calendar days count, and integer division drops any remainder; a past date gives a
        // positive count.
        fromCalendar.set(gyear, gmonth-1, gday, 0, 0, 0);
        fromCalendar.set(Calendar.MILLISECOND, 0);

        Calendar toCalendar = Calendar.getInstance(Locale.CHINA);
        toCalendar.set(Calendar.HOUR_OF_DAY, 0);
        toCalendar.set(Calendar.MINUTE, 0);
        toCalendar.set(Calendar.SECOND, 0);
        toCalendar.set(Calendar.MILLISECOND, 0);

        return (int) ((toCalendar.getTimeInMillis() - fromCalendar.getTimeInMillis()) / (1000 * 60 * 60 * 24));
    }
    /*得到未来第几天*/
    public static int getfuturnday_Count(int gyear,int gmonth,int gday)
    {
        Calendar nowCalendar = Calendar.getInstance(Locale.CHINA);
        Calendar toCalendar = Calendar.getInstance(Locale.CHINA);
        nowCalendar.set(Calendar.HOUR_OF_DAY, 0);
        nowCalendar.set(Calendar.MINUTE, 0);
        nowCalendar.set(Calendar.SECOND, 0);
        nowCalendar.set(Calendar.MILLISECOND, 0);

        toCalendar.set(gyear, gmonth-1, gday);
        toCalendar.set(Calendar.HOUR_OF_DAY, 0);
        toCalendar.set(Calendar.MINUTE, 0);
        toCalendar.set(Calendar.SECOND, 0);
        toCalendar.set(Calendar.MILLISECOND, 0);

        // Uses the same midnight-to-midnight span as getday_Count with the ends swapped, so a
        // future date is positive and a past one negative.
        return (int) ((toCalendar.getTimeInMillis() - nowCalendar.getTimeInMillis()) / (1000 * 60 * 60 * 24));
    }
    public static int[] getdate_Count(int gyear,int gmonth,int gday)
    {
        // Returns {years, months, days} from the same steps as getBirth_Count, with no formatting
        // or not-born check, so negative years pass through.
        int[] con={0,0,0};
        Calendar calendar=Calendar.getInstance(Locale.CHINA);
        int now_year=calendar.get(Calendar.YEAR);
        int now_month=calendar.get(Calendar.MONTH)+1;
        int now_day=calendar.get(Calendar.DATE)+1;
        int year=0,month=0,day=0;
        if(now_day>=gday)
        {
            day=now_day-gday;
            if(now_month>=gmonth)
            {
                month=now_month-gmonth;
                year=now_year-gyear;
            }
            else
            {
                month=now_month+12-gmonth;
                year=now_year-gyear-1;
            }
        }
        else
        {
            day=now_day+30-gday;
            now_month=now_month-1;
            if(now_month>=gmonth)
            {
                month=now_month-gmonth;
                year=now_year-gyear;
            }
            else
            {
                month=now_month+12-gmonth;
                year=now_year-gyear-1;
            }
        }
        con[0]=year;
        con[1]=month;
        con[2]=day;

        return con;
    }
    @SuppressLint("SimpleDateFormat")
    public static String getDateStr(String date,int dayAddNum)
    {
        String dateOk = null;
        Calendar sCalendar=Calendar.getInstance(Locale.CHINA);
        Date sDate=null;
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        try {
            sDate = df.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        sCalendar.setTime(sDate);
        // Calendar.add rolls over month and year ends, and a negative dayAddNum moves backwards;
        // the result uses the input's pattern.
        sCalendar.add(Calendar.DATE, dayAddNum);
        dateOk=df.format(sCalendar.getTime());
        return dateOk;
    }

}
