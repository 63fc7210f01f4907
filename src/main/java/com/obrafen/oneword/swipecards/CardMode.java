/*
 * Plain data holder for one review card: its text, author, server object id and the vote it
 * received.
 */
package com.obrafen.oneword.swipecards;

public class CardMode {



	private String card_author;

	private String card_word;

	private String card_objectId;

	/**
	 * Stays 0 until the card is voted on; ReviewActivity then sets it to 1 or -1, and a null
	 * card_objectId marks a placeholder card.
	 */
	private int card_like;

	public int getCard_like() {
		return card_like;
	}

	public void setCard_like(int card_like) {
		this.card_like = card_like;
	}

	public String getCard_objectId() {
		return card_objectId;
	}

	public void setCard_objectId(String card_objectId) {
		this.card_objectId = card_objectId;
	}

	public String getCard_author() {
		return card_author;
	}

	public void setCard_author(String card_author) {
		this.card_author = card_author;
	}



	public String getCard_word() {
		return card_word;
	}

	public void setCard_word(String card_word) {
		this.card_word = card_word;
	}

}
