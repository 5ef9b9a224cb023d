/*
 * Stand-in for the recharge company's account ledger (its web API and chat gateway answer from it).
 * Seeded from stubs/data/ledger.txt; every answer is computed from the request and the ledger.
 */
package com.ralbetor.stubs;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class Ledger {

	public static final String WRONG_LOGIN = "Invalid Mobile No or Pin.";

	static class Account {
		String mobile, pin, type, name, gtalk;
		double balance;
	}

	static class Txn {
		int id;
		String mobile, number, operator, status = "Success", time;
		double opening, amount, closing;
	}

	static class Entry {
		String to, from, type, time, remark;
		double amount, toBalance, fromBalance;
	}

	final Map<String, Account> accounts = new LinkedHashMap<String, Account>();
	final List<Txn> txns = new ArrayList<Txn>();
	final List<Entry> entries = new ArrayList<Entry>();
	final Map<Integer, Integer> complaints = new LinkedHashMap<Integer, Integer>();
	final Map<String, String> dth = new LinkedHashMap<String, String>();
	final Map<String, String> banks = new LinkedHashMap<String, String>();
	final Map<String, String> chatAccounts = new LinkedHashMap<String, String>();
	String news = "";
	private int nextTxn = 1001, nextComplaint = 5001, nextRequest = 7001;

	public Ledger(String seedFile) throws IOException {
		BufferedReader in = new BufferedReader(new FileReader(seedFile));
		for (String line; (line = in.readLine()) != null;) {
			if (line.startsWith("#") || line.trim().isEmpty()) {
				continue;
			}
			String kind = line.substring(0, line.indexOf(' '));
			String rest = line.substring(kind.length() + 1).trim();
			String[] f = rest.split(",");
			if (kind.equals("account")) {
				Account a = new Account();
				a.mobile = f[0];
				a.pin = f[1];
				a.type = f[2];
				a.name = f[3];
				a.balance = Double.parseDouble(f[4]);
				a.gtalk = f.length > 5 ? f[5] : "";
				accounts.put(a.mobile, a);
			} else if (kind.equals("credit")) {
				Entry e = new Entry();
				e.to = f[0];
				e.from = f[1];
				e.amount = Double.parseDouble(f[2]);
				e.type = f[3];
				e.time = f[4];
				e.remark = f[5];
				e.toBalance = accounts.get(e.to).balance += e.amount;
				e.fromBalance = accounts.get(e.from).balance -= e.amount;
				entries.add(e);
			} else if (kind.equals("dth")) {
				dth.put(f[0], f[1]);
			} else if (kind.equals("bank")) {
				banks.put(f[0], f[1]);
			} else if (kind.equals("chat")) {
				chatAccounts.put(f[0], f[1]);
			} else if (kind.equals("news")) {
				news = rest;
			}
		}
		in.close();
	}

	/** The account with this mobile and PIN, or null. */
	synchronized Account login(String mobile, String pin) {
		Account a = accounts.get(mobile);
		return a != null && a.pin.equals(pin) ? a : null;
	}

	synchronized Account byGtalk(String jid) {
		for (Account a : accounts.values()) {
			if (a.gtalk.equalsIgnoreCase(jid)) {
				return a;
			}
		}
		return null;
	}

	static String money(double amount) {
		return String.format(Locale.US, "%.2f", amount);
	}

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
	}

	static double amount(String text) {
		try {
			double value = Double.parseDouble(text);
			return value > 0 ? value : -1;
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	synchronized String balance(Account a) {
		return "Your Balance is Rs " + money(a.balance);
	}

	synchronized String recharge(Account a, String operator, String number, String amountText) {
		double amount = amount(amountText);
		if (number == null || !number.matches("\\d{6,12}")) {
			return "Invalid Mobile No.";
		} else if (amount <= 0) {
			return "Invalid Amount.";
		} else if (amount > a.balance) {
			return "Insufficient balance. " + balance(a);
		}
		Txn t = new Txn();
		t.id = nextTxn++;
		t.mobile = a.mobile;
		t.number = number;
		t.operator = operator;
		t.opening = a.balance;
		t.amount = amount;
		a.balance -= amount;
		t.closing = a.balance;
		t.time = now();
		txns.add(t);
		return "Recharge Success. Txn ID " + t.id + ": " + operator + " " + number + " Rs " + money(amount)
				+ ". " + balance(a);
	}

	private Txn txn(Account a, String id) {
		for (Txn t : txns) {
			if (t.mobile.equals(a.mobile) && String.valueOf(t.id).equals(id)) {
				return t;
			}
		}
		return null;
	}

	synchronized String txnStatus(Account a, String id) {
		Txn t = txn(a, id);
		if (t == null) {
			return "No transaction found for Txn ID " + id + ".";
		}
		return "Txn ID " + t.id + ": " + t.status + ", " + t.operator + " " + t.number + " Rs " + money(t.amount)
				+ " at " + t.time;
	}

	/** Moves money from a to the account of mobile (or back from it when revert). */
	synchronized String transfer(Account a, String mobile, String amountText, boolean revert) {
		Account other = accounts.get(mobile);
		double amount = amount(amountText);
		if (other == null || other == a) {
			return "No downline user with Mobile No " + mobile + ".";
		} else if (amount <= 0) {
			return "Invalid Amount.";
		}
		Account from = revert ? other : a;
		Account to = revert ? a : other;
		if (amount > from.balance) {
			return "Insufficient balance of " + from.name + ".";
		}
		from.balance -= amount;
		to.balance += amount;
		Entry e = new Entry();
		e.to = to.mobile;
		e.from = from.mobile;
		e.amount = amount;
		e.type = revert ? "Revert" : "Transfer";
		e.time = now();
		e.remark = revert ? "Payment reverted" : "Payment transferred";
		e.toBalance = to.balance;
		e.fromBalance = from.balance;
		entries.add(e);
		return (revert ? "Rs " + money(amount) + " reverted from " : "Rs " + money(amount) + " transferred to ")
				+ other.name + " (" + other.mobile + "). " + balance(a);
	}

	/** Status:S*TxnID*Number*Operator*OpeningBal*Amount*ClosingBal*Commission*Time<br> of the last five, or of number. */
	synchronized String transactions(Account a, String number) {
		StringBuilder answer = new StringBuilder();
		int shown = 0;
		for (int i = txns.size() - 1; i >= 0 && shown < 5; i--) {
			Txn t = txns.get(i);
			if (t.mobile.equals(a.mobile) && (number == null || t.number.equals(number))) {
				answer.append("Status:").append(t.status).append('*').append(t.id).append('*').append(t.number)
						.append('*').append(t.operator).append('*').append(money(t.opening)).append('*')
						.append(money(t.amount)).append('*').append(money(t.closing)).append("*0.00*")
						.append(t.time).append("<br>");
				shown++;
			}
		}
		return shown == 0 ? "No transaction found." : answer.append("\r\n").toString();
	}

	/** Amount*CurrentAmt*TxnType*UserName*PaymentType*DateTime*Remark<br> of the credits (or debits) of a. */
	synchronized String creditDebit(Account a, boolean credit) {
		StringBuilder answer = new StringBuilder();
		for (Entry e : entries) {
			if ((credit ? e.to : e.from).equals(a.mobile)) {
				Account other = accounts.get(credit ? e.from : e.to);
				answer.append(money(e.amount)).append('*').append(money(credit ? e.toBalance : e.fromBalance))
						.append('*').append(credit ? "Credit" : "Debit").append('*').append(other.name).append('*')
						.append(e.type).append('*').append(e.time).append('*').append(e.remark).append("<br>");
			}
		}
		return answer.length() == 0 ? "No record found." : answer.append("\r\n").toString();
	}

	synchronized String complaint(Account a, String id, String remark) {
		Txn t = txn(a, id);
		if (t == null) {
			return "No transaction found for Txn ID " + id + ".";
		}
		int complaintId = nextComplaint++;
		complaints.put(complaintId, t.id);
		return "Complaint registered. Complaint ID " + complaintId + " for Txn ID " + t.id + " (" + remark + ").";
	}

	synchronized String complaintStatus(Account a, String id) {
		Integer txnId;
		try {
			txnId = complaints.get(Integer.valueOf(id));
		} catch (NumberFormatException e) {
			txnId = null;
		}
		if (txnId == null || txn(a, String.valueOf(txnId)) == null) {
			return "No complaint found with ID " + id + ".";
		}
		return "Complaint ID " + id + " for Txn ID " + txnId + ": Pending.";
	}

	synchronized String register(Account a, String name, String mobile) {
		if (mobile == null || !mobile.matches("\\d{10}")) {
			return "Invalid Mobile No.";
		} else if (accounts.containsKey(mobile)) {
			return "Mobile No " + mobile + " is already registered.";
		}
		Account u = new Account();
		u.mobile = mobile;
		u.pin = mobile.substring(6);
		u.type = "Retailer";
		u.name = name;
		u.gtalk = "";
		accounts.put(mobile, u);
		return "User " + name + " created with Mobile No " + mobile + ". PIN sent by SMS.";
	}

	synchronized String changePin(Account a, String oldPin, String newPin) {
		if (!a.pin.equals(oldPin)) {
			return "Old Pin is wrong.";
		} else if (newPin == null || !newPin.matches("\\d{4}")) {
			return "New Pin must be 4 digits.";
		}
		a.pin = newPin;
		return "Pin change successfully.";
	}

	synchronized String dthBooking(Account a, String serviceId, String mobile, String name, String address) {
		String provider = dth.get(serviceId);
		if (provider == null) {
			return "Invalid DTH provider.";
		}
		return "DTH booking " + nextRequest++ + " registered: " + provider + " for " + name + ", " + address
				+ ", Mobile " + mobile + ".";
	}

	synchronized String paymentRequest(Account a, String amountText, String bank, String type, String ref) {
		double amount = amount(amountText);
		if (amount <= 0) {
			return "Invalid Amount.";
		} else if (!banks.containsValue(bank)) {
			return "Invalid Bank.";
		}
		return "Payment request " + nextRequest++ + " of Rs " + money(amount) + " by " + type + " to " + bank
				+ " (Ref " + ref + ") registered for " + a.name + ".";
	}

	/** id,name#... ending with a line break, as the client's loop stops at length-1. */
	static String list(Map<String, String> items) {
		StringBuilder answer = new StringBuilder();
		for (Map.Entry<String, String> item : items.entrySet()) {
			answer.append(item.getKey()).append(',').append(item.getValue()).append('#');
		}
		return answer.append("\r\n").toString();
	}
}
