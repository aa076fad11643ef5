package com.fentafen.athome.data;

/**
 * Amount and due date stay the strings as supplied. daysRemaining is stored unchecked, so zero or
 * negative values pass through.
 */
public class RefundOweData {
	private String label;
	private String amount;
	private String dueDate;
	private int daysRemaining;
	private boolean owing;
	private String note;


	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public int getDaysRemaining() {
		return daysRemaining;
	}
	
	public void setNote(String note) {
		this.note = note;
	}

	public void setDaysRemaining(int daysRemaining) {
		this.daysRemaining = daysRemaining;
	}

	public String getAmount() {
		return amount;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}

	public String getDueDate() {
		return dueDate;
	}

	public void setDueDate(String dueDate) {
		this.dueDate = dueDate;
	}

	/** The amount when this item is a refund; null when it is an amount owed. */
	public String getRefundAmount() {
		return owing ? null : amount;
	}

	/** The amount when this item is owed; null when it is a refund. */
	public String getOweAmount() {
		return owing ? amount : null;
	}

	public boolean isOwing() {
		return owing;
	}

	public void setOwing(boolean owing) {
		this.owing = owing;
	}
}
