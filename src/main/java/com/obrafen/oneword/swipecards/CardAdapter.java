/*
 * Binds a list of CardMode items to card views for the stack. Count, item and id come straight
 * from the list by position, and getView fills the word and author text views of a card_item
 * layout.
 */
package com.obrafen.oneword.swipecards;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obrafen.oneword.R;

import java.util.ArrayList;

/**
 * Shows each CardMode of the list as one card. The list is the one ReviewActivity changes, so
 * notifyDataSetChanged is enough to follow it.
 */
public class CardAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<CardMode> cardList;

	public CardAdapter(Context context, ArrayList<CardMode> cardList) {
		this.context = context;
		this.cardList = cardList;
	}

	@Override
	public int getCount() {
		return cardList.size();
	}

	@Override
	public Object getItem(int position) {
		return cardList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so an id moves to another card once an earlier item leaves the list.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled card is reused whenever the stack passes one, and a new one is inflated only
		// when none is given. Every card shows the same two fields, so a reused view just gets new
		// text.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.card_item, parent, false);
		}
		CardMode cm = cardList.get(position);
		((TextView) convertView.findViewById(R.id.card_word)).setText(cm.getCard_word());
		((TextView) convertView.findViewById(R.id.card_author)).setText(cm.getCard_author());
		return convertView;
	}
}
