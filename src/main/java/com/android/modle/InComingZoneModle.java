/*
 * Holds the income area data: a balance kept as a string and a list of per-account income entries,
 * filled and read through plain accessors.
 */
package com.android.modle;

import java.util.List;

/**
 * 收入专区
 */
public class InComingZoneModle {
	private String balance;
	private List<InComingAccountModle> incomeList;
	public String getBalance() {
		return balance;
	}

	public void setBalance(String balance) {
		this.balance = balance;
	}

	public List<InComingAccountModle> getIncomeList() {
		return incomeList;
	}

	public void setIncomeList(List<InComingAccountModle> incomeList) {
		this.incomeList = incomeList;
	}
	
	
}
