/*
 * Holds one refund entry's type, amount, date, description and pending flag as plain values set by
 * the caller.
 */
package com.fentafen.athome.data;

public class RefundListData {
	private String type;
	/**
	 * Amount and date stay as text, so their format is whatever the caller supplied; nothing here
	 * parses them.
	 */
	private String amount;
	private String date;
	private String description;
	private boolean pending;
	private int refundId;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}
	
	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}


	public String getAmount() {
		return amount;
	}

	public void setRefundId(int id) {
		this.refundId = id;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}

	public boolean isPending() {
		return pending;
	}

	public void setPending(boolean pending) {
		this.pending = pending;
	}
}
