package cn.bmob.v3.datatype;

import java.util.Date;

/** Stand-in for the Bmob SDK's BmobDate: a date to compare with a row's date field in a query. */
public class BmobDate {
    private final Date date;

    public BmobDate(Date date) {
        this.date = new Date(date.getTime());
    }

    public Date getDate() {
        return new Date(date.getTime());
    }
}
