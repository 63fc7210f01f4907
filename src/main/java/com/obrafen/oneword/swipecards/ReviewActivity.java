/*
 * Shows locally stored posts that have not been reviewed yet as a swipeable card deck, records
 * each swipe as a vote, and sends those votes to a Bmob backend in batches. selectDB fills
 * cardList from the Table_Words rows with like = 0, and selectList_cm restores votes that were
 * cast but not yet submitted into list_cm. Each card exit goes through addtoList, which queues the
 * vote, may show an ad, and calls downloadWords when few cards remain. Downloaded rows are
 * inserted locally and selectDB reloads the deck. Once ten votes are pending, queryByObjectId
 * reads the current like counts from the server, and updateLiker writes the new totals and deletes
 * the local rows on success. An EmptyStyle value and a LastTime timestamp in SharedPreferences
 * carry the deck's empty state and the download position between calls.
 */
package com.obrafen.oneword.swipecards;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import cn.bmob.v3.BmobObject;
import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.datatype.BmobDate;
import cn.bmob.v3.datatype.BmobQueryResult;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.FindListener;
import cn.bmob.v3.listener.SQLQueryListener;
import cn.bmob.v3.listener.UpdateListener;
import cn.table.com.manager.ClickMan;

import com.umeng.analytics.MobclickAgent;
import com.obrafen.oneword.BaseActivity;
import com.obrafen.oneword.R;
import com.obrafen.oneword.Words;
import com.obrafen.oneword.flingswipe.SwipeFlingAdapterView;
import com.obrafen.oneword.sql.MyDb;
import com.obrafen.oneword.sql.Sql_Word;
import com.obrafen.oneword.sql.Word_Item;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Random;

public class ReviewActivity extends BaseActivity {
	private CardAdapter adapter;
	private SwipeFlingAdapterView flingContainer;
	private ArrayList<CardMode> cardList;
	Cursor cursor = null;
	private MyDb myDb;
	private SQLiteDatabase dbReader;
	private Sql_Word sql_word;
	private Sql_Word sql_download;
	/**
	 * Cards left to review: selectDB sets it to the local row count plus one, and every swipe
	 * decrements it. Below 4 it triggers another download.
	 */
	private int ReviewCount = 0;
	/**
	 * Value of ReviewCount at which an ad is shown. It starts at 3 to 7 because nextInt(5) yields
	 * 0 to 4.
	 */
	private int CountAD = 0;
	private List<List<String>> list = new ArrayList();
	/**
	 * Votes cast on real cards that have not yet been sent to the server. It is refilled from the
	 * database on start and after failed submissions.
	 */
	private List<CardMode> list_cm = new ArrayList();
	/**
	 * Set while a download request is in flight, so swipes that arrive meanwhile do not start a
	 * second one.
	 */
	private boolean downloading = false;
	private ImageView left;
	private ImageView right;
	String channel = "V10";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.review_activity);
		setTitle("审核言语");

		left = (ImageView) findViewById(R.id.left);
		right = (ImageView) findViewById(R.id.right);

		left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				left();
			}
		});
		right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				right();
			}
		});

		myDb = MyDb.getInstance(ReviewActivity.this);

		dbReader = myDb.getReadableDatabase();
		sql_word = new Sql_Word(this);

		cardList = new ArrayList<>();
		adapter = new CardAdapter(this, cardList);
		sql_download = new Sql_Word(this);

		Random r = new Random();
		CountAD = r.nextInt(5) + 3;

		// Resets the empty state so a download is allowed on this launch, even if the previous
		// download found nothing.
		saveEmptyStyle(0);


		setSwipeBackEnable(false);

		flingContainer = (SwipeFlingAdapterView) findViewById(R.id.frame);
		flingContainer.setAdapter(adapter);
		flingContainer
				.setFlingListener(new SwipeFlingAdapterView.onFlingListener() {
					@Override
					public void removeFirstObjectInAdapter() {
						// this is the simplest way to delete an object from the
						// Adapter (/AdapterView)
						cardList.remove(0);
						adapter.notifyDataSetChanged();
					}

					@Override
					public void onLeftCardExit(Object dataObject) {
						MobclickAgent.onEvent(getApplicationContext(), "dislikecount");
						// A left exit counts as a -1 vote and a right exit as +1.
						addtoList(dataObject, -1);

					}

					@Override
					public void onRightCardExit(Object dataObject) {
						MobclickAgent.onEvent(getApplicationContext(), "likecount");
						addtoList(dataObject, 1);
					}

					@Override
					public void onAdapterAboutToEmpty(int itemsInAdapter) {
						int emptystyle = getEmptyStyle();

						// Keeps at least one card in the deck: with nothing left, a placeholder in
						// the saved empty style is inserted.
						if (cardList.size() == 0) {//没有缓存

							addEmptyCard(emptystyle, 0);

						} else if (cardList.size() == 1 && cardList.get(0).getCard_objectId() == null) {

							// Only a placeholder is left, so it is rewritten to the all-reviewed
							// message and a new placeholder is put in front of it.
							cardList.get(0).setCard_word("审贴这么太勤快，都被你审完啦\n自己去发布一条吧！");
							cardList.get(0).setCard_author("一言一语");

							addEmptyCard(emptystyle, 0);

						} else if (cardList.size() == 1 && cardList.get(0).getCard_objectId() != null) {//仅有缓存

							// A real card is still on top, so the placeholder goes behind it at
							// index 1 and appears once that card is swiped.
							addEmptyCard(emptystyle, 1);
						}

					}

					@Override
					public void onScroll(float scrollProgressPercent) {
						try {
							View view = flingContainer.getSelectedView();
							// A progress of -0.4 makes the right indicator 0.4 opaque and hides
							// the left one, and +0.4 does the reverse. Any exception from the view
							// lookup is only printed.
							view.findViewById(R.id.item_swipe_right_indicator)
							.setAlpha(scrollProgressPercent < 0 ? -scrollProgressPercent : 0);
							view.findViewById(R.id.item_swipe_left_indicator)
							.setAlpha(scrollProgressPercent > 0 ? scrollProgressPercent : 0);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

				});

		// Optionally add an OnItemClickListener
		flingContainer
				.setOnItemClickListener(new SwipeFlingAdapterView.OnItemClickListener() {
					@Override
					public void onItemClicked(int itemPosition,
											  Object dataObject) {
					}

				});
		// Loads the deck first, then restores pending votes from the database into list_cm.
		selectDB();
		selectList_cm();
	}

	/**
	 * Builds a placeholder card whose text depends on emptystyle (0 instructions, 1 nothing left
	 * to review, 2 network error) and inserts it at posi. Its null object id is how the rest of
	 * the activity tells placeholders from real posts.
	 */
	private void addEmptyCard(int emptystyle, int posi) {
		CardMode cm = new CardMode();
		switch (emptystyle) {
			case 0:
				cm.setCard_word("不喜欢，请向左滑动卡片\n喜欢，请向右滑动卡片");
				cm.setCard_author("一言一语审委会宣");
				break;
			case 1:
				cm.setCard_word("审贴这么太勤快，都被你审完啦\n自己去发布一条吧！");
				cm.setCard_author("一言一语");
				break;
			case 2:
				cm.setCard_word("网络出了点问题，等会儿再来吧！");
				cm.setCard_author("一言一语");
				break;
			default:
				break;
		}
		cm.setCard_like(0);
		cardList.add(posi, cm);
		selectList_al();
		adapter.notifyDataSetChanged();
	}

	private void addtoList(Object dataObject, int style) {

		CardMode cm = (CardMode) dataObject;
		// Placeholder cards have no object id and are not queued as votes.
		if (cm.getCard_objectId() != null) {

			cm.setCard_like(style);
			list_cm.add(cm);
			if (style == 1) {
				makeToast(ReviewActivity.this, "喜欢");
			} else {
				makeToast(ReviewActivity.this, "不喜欢");
			}
		}

		// Ten queued votes trigger a batch submission, and queryByObjectId empties list_cm before
		// sending.
		if (list_cm.size() >= 10) {
			queryByObjectId();

		}

		// Setting the local row's like column means selectDB (like = 0) no longer loads the row,
		// while selectList_cm (like <> 0) will.
		sql_word.setlike(cm.getCard_objectId(), style);
		ReviewCount--;
		// Worked example: 10 local rows give ReviewCount 11. With CountAD 5, the ad shows after
		// the sixth swipe and CountAD becomes 7. ReviewCount keeps falling, so it meets CountAD
		// again only after selectDB resets it.
		if (ReviewCount == CountAD) {
			ClickMan.getInstance(ReviewActivity.this, "YOUR_CLICKMAN_APP_KEY", channel, 3).show(this);
			CountAD += 2;
		}
		selectList_al();

		// With fewer than four cards left, up to 20 more are prefetched. downloadWords ignores the
		// call while a download is running or when the server was last found empty.
		if (ReviewCount < 4) {

			downloadWords(20);
		}
	}

	static void makeToast(Context ctx, String s) {
		Toast.makeText(ctx, s, Toast.LENGTH_SHORT).show();
	}

	private void selectList_cm() {

		try {
			// Rows that were swiped (like -1 or 1) and still exist locally, meaning their votes
			// were not yet submitted successfully.
			cursor = dbReader.query("Table_Words", null, "style = 0 and like <> 0", null,
					null, null, null);

			if (list_cm.size() != 0) {
				list_cm.clear();
			}
			if (cursor.getCount() > 0) {
				cursor.moveToPosition(0);
				while (!cursor.isAfterLast()) {
					CardMode cm = new CardMode();
					cm.setCard_objectId(cursor.getString(cursor.getColumnIndex("objectId")));
					cm.setCard_like(cursor.getInt(cursor.getColumnIndex("like")));
					list_cm.add(cm);
					cursor.moveToNext();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();

		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	private void selectList_al() {

		int i = cardList.size();
		while (i >= 0) {


			i--;
		}

	}

	/**
	 * Rebuilds cardList from the local rows that are unreviewed (style 0, like 0). A placeholder
	 * on top is replaced by a fresh instruction card in front of the reloaded rows; otherwise the
	 * list is simply cleared.
	 */
	public void selectDB() {


		try {
			cursor = dbReader.query("Table_Words", null, "style = 0 and like = 0 ", null,
					null, null, null);

			if (cardList.size() != 0 && cardList.get(0).getCard_objectId() == null) {
				cardList.clear();

				addEmptyCard(0, 0);

			} else if (cardList.size() != 0) {
				cardList.clear();
			}

			if (cursor.getCount() > 0) {

				ReviewCount = cursor.getCount() + 1;

				cursor.moveToPosition(0);
				while (!cursor.isAfterLast()) {
					CardMode cm = new CardMode();
					cm.setCard_word(cursor.getString(cursor.getColumnIndex("word")));
					String au = cursor.getString(cursor.getColumnIndex("author"));
					// Authors are shown with a leading dash.
					cm.setCard_author("——" + au);
					cm.setCard_objectId(cursor.getString(cursor.getColumnIndex("objectId")));
					cm.setCard_like(cursor.getInt(cursor.getColumnIndex("like")));
					cardList.add(cm);
					cursor.moveToNext();
				}
				// Local cards exist, so the empty state goes back to the instruction style.
				saveEmptyStyle(0);

			} else {

				// With no local rows, a download starts only when ReviewCount is below 1.
				if (ReviewCount < 1) {
					
					downloadWords(20);

				}

			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

	}

	public void right() {
		// Button presses drive the same fling listener as gestures, so both record votes the same
		// way.
		flingContainer.getTopCardListener().selectRight();
	}

	public void left() {
		flingContainer.getTopCardListener().selectLeft();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * Takes a snapshot of list_cm and clears it, then builds a BQL query such as select * from
	 * Words where objectId in ('a','b'). On success, each returned row becomes a sparse update
	 * that carries only its objectId and the new liker total.
	 */
	private void queryByObjectId() {

		StringBuffer par = new StringBuffer();
		// Reviews made while these are sent wait for the next batch.
		final List<CardMode> sent = new ArrayList<CardMode>(list_cm);
		list_cm.clear();

		for (int i = 0; i < sent.size(); i++) {
			if (i > 0) {
				par.append(",");
			}

			par.append("'").append(sent.get(i).getCard_objectId()).append("'");

		}
		String bql = "select * from Words where objectId in (" + par.toString() + ")";
		BmobQuery<Words> query = new BmobQuery<>();
		query.setSQL(bql);

		try {
			query.doSQLQuery(ReviewActivity.this, new SQLQueryListener<Words>() {

				@Override
				public void done(BmobQueryResult<Words> result, BmobException e) {

					if (e == null) {
						List<Words> list = result.getResults();
						if (list != null && list.size() > 0) {
							List<BmobObject> saveWords = new ArrayList<BmobObject>();

							for (Words words : list) {
								Words update = new Words();
								String objid = words.getObjectId();
								update.setObjectId(objid);
								for (int i = 0; i < sent.size(); i++) {
									if (sent.get(i).getCard_objectId().equals(objid)) {
										// A missing server count is treated as 0.
										if (words.getLiker() == null) {
											words.setLiker(0);
										}
										int li = words.getLiker();
										// The vote is added to the server count, e.g. 19 + 1 = 20.
										// At 20 or more, wStyle becomes 1, and since downloadWords
										// fetches only wStyle 0, the post leaves the review pool.
										update.setLiker(li + sent.get(i).getCard_like());
										if (update.getLiker() >= 20) {
											update.setwStyle(1);
										}
										break;
									}
								}
								saveWords.add(update);
							}

							if (saveWords != null && saveWords.size() > 0) {
								updateLiker(saveWords, sent);
							}

						}
					} else {
						// On a query error the snapshot is put back, so these votes go out with
						// the next batch.
						list_cm.addAll(sent);
					}

				}

			});
		} catch (Exception e) {
			e.printStackTrace();
			list_cm.addAll(sent);
		}

	}





	/**
	 * Writes all updates in one batch request. Local rows are deleted only after success, so after
	 * a failure the votes are re-queued in list_cm and also remain for selectList_cm on the next
	 * start.
	 */
	private void updateLiker(final List<BmobObject> updateWords, final List<CardMode> sent) {
		new BmobObject().updateBatch(ReviewActivity.this, updateWords, new UpdateListener() {
			@Override
			public void onSuccess() {
				try {
					for (CardMode cm : sent) {
						sql_download.dbWriter.delete("Table_Words", "style = 0 and objectId = ?",
								new String[]{cm.getCard_objectId()});
					}

				} catch (Exception e) {
					e.printStackTrace();
				}

				makeToast(ReviewActivity.this, "审批成功提交" + updateWords.size() + "条");

			}

			@Override
			public void onFailure(int i, String s) {
				list_cm.addAll(sent);
			}
		});
	}

	/**
	 * Fetches up to num posts still under review (wStyle 0) created after the saved LastTime,
	 * oldest first. It stores them locally and then reloads the deck.
	 */
	public void downloadWords(int num) {


		// Skipped when the last download found nothing (style 1) or a request is already running.
		if (getEmptyStyle() != 1 && !downloading) {
			downloading = true;
			BmobQuery<Words> query = new BmobQuery<>();
			query.addWhereEqualTo("wStyle", 0);
			String stime = getLastTime();
			SimpleDateFormat sdf = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss");
			Date date = null;
			try {
				date = sdf.parse(stime);
				Calendar cal = Calendar.getInstance();
				cal.setTime(date);
				// The cutoff is one second after the last saved post's creation time.
				cal.add(Calendar.SECOND, 1);
				date = cal.getTime();
			} catch (ParseException e) {
				e.printStackTrace();
			}

			query.addWhereGreaterThan("createdAt", new BmobDate(
					date));
			query.setLimit(num);
			query.order("createdAt");

			query.findObjects(ReviewActivity.this, new FindListener<Words>() {
				@Override
				public void onSuccess(List<Words> list) {
					downloading = false;

					if (list != null && list.size() > 0) {

						int i = list.size();
						// A page of fewer than 20 means the server has no more posts. Further
						// downloads are then blocked until the style is reset to 0.
						if (i < 20) {
							saveEmptyStyle(1);

						}
						makeToast(ReviewActivity.this, "成功下载" + i + "条");


						int k = 1;

						for (Words words : list) {
							Word_Item additem = new Word_Item();
							String word = words.getwWord();
							String author = words.getwAuthor();
							String objectID = words.getObjectId();
							String createdAt = words.getCreatedAt();
							// Results are ordered by createdAt ascending, so the last item is the
							// newest and its time becomes the next cutoff.
							if (k == i) {
								saveLastTime(createdAt);
							}
							additem.setWord(word);
							if (author == null || author.length() == 0) {
								author = "匿名";
							}
							additem.setAuthor(author
							);
							additem.setObjectID(objectID);
							// New rows start with like 0 so that selectDB picks them up.
							additem.setLike(0);
							additem.setCreatedAt(createdAt);
							if (words.getWriter() != null) {
								try {
									String WriterObjectID = words.getWriter().getObjectId();
									String WriterName = words.getWriter().getUsername();
									additem.setWriterObjectID(WriterObjectID);
									additem.setWriterName(WriterName);
								} catch (Exception e) {
									e.printStackTrace();
								}

							}
							k++;

							sql_download.addWord(additem);

						}

						// Reloads the deck, and selectDB also resets ReviewCount and the empty
						// style.
						selectDB();

					} else {

						saveEmptyStyle(1);

						makeToast(ReviewActivity.this, "没有待审核的言语了，添加一条吧");

					}
				}

				@Override
				public void onError(int i, String s) {
					downloading = false;
					// Style 2 makes the next placeholder show the network error, and downloads
					// stay allowed.
					saveEmptyStyle(2);

					makeToast(ReviewActivity.this, "下载失败：" + s);
				}
			});
		}

	}

	/**
	 * Both stored values live in the private obrafen preferences, and commit writes them
	 * synchronously.
	 */
	public void saveLastTime(String str) {
		SharedPreferences sharedPref = getSharedPreferences("obrafen",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPref.edit();
		editor.putString("LastTime", str);
		editor.commit();
	}

	public String getLastTime() {
		SharedPreferences sharedPref = getSharedPreferences("obrafen",
				Context.MODE_PRIVATE);
		return sharedPref.getString("LastTime", "2016-08-20 08:00:00");
	}

	public void saveEmptyStyle(int emptyStyle) {
		SharedPreferences sharedPref = getSharedPreferences("obrafen",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPref.edit();
		editor.putInt("EmptyStyle", emptyStyle);
		editor.commit();
	}
	public int getEmptyStyle() {
		SharedPreferences sharedPref = getSharedPreferences("obrafen",
				Context.MODE_PRIVATE);
		return sharedPref.getInt("EmptyStyle", 0);
	}

}
