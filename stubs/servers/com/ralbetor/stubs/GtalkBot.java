/*
 * Stand-in for the recharge company's Google Talk gateway account: logged in to the XMPP stand-in as the
 * first chat account of stubs/data/ledger.txt, it answers the SMS-style commands of the app's GTalk mode
 * (AT 98.. 50, CB, CHKBAL 98.., TR.98...50, RT.98...50, CR, status 98.., REG.name.98..) from the Ledger,
 * for the retailer whose GTalk account sent them.
 */
package com.ralbetor.stubs;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.MessageTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.util.StringUtils;

public class GtalkBot implements PacketListener {

	/** The commands received, as "sender: text". */
	public static final List<String> received = new CopyOnWriteArrayList<String>();

	private final Ledger ledger;
	private final XMPPConnection connection;

	public GtalkBot(Ledger ledger, String user, String password) throws Exception {
		this.ledger = ledger;
		connection = new XMPPConnection(new ConnectionConfiguration("talk.google.com", 5222, "gmail.com"));
		connection.connect();
		connection.login(user, password);
		connection.addPacketListener(this, new MessageTypeFilter(Message.Type.chat));
	}

	@Override
	public void processPacket(Packet packet) {
		Message message = (Message) packet;
		if (message.getBody() == null) {
			return;
		}
		String sender = StringUtils.parseBareAddress(message.getFrom());
		received.add(sender + ": " + message.getBody());
		Message reply = new Message(message.getFrom(), Message.Type.chat);
		reply.setBody(answer(ledger.byGtalk(sender), message.getBody().trim()));
		connection.sendPacket(reply);
	}

	String answer(Ledger.Account a, String command) {
		if (a == null) {
			return "Your GTalk account is not registered.";
		}
		String[] w = command.split(command.contains(".") ? "\\." : "\\s+");
		String cmd = w[0].toUpperCase();
		if (cmd.equals("CB") && w.length == 1) {
			return ledger.balance(a);
		} else if (cmd.equals("CR") && w.length == 1) {
			return ledger.transactions(a, null).replace("<br>", "\n").trim();
		} else if (cmd.equals("STATUS") && w.length == 2) {
			return ledger.transactions(a, w[1]).replace("<br>", "\n").trim();
		} else if (cmd.equals("CHKBAL") && w.length == 2) {
			Ledger.Account downline = ledger.accounts.get(w[1]);
			return downline == null ? "No downline user with Mobile No " + w[1] + "."
					: "Balance of " + downline.name + " is Rs " + Ledger.money(downline.balance);
		} else if ((cmd.equals("TR") || cmd.equals("RT")) && w.length == 3) {
			return ledger.transfer(a, w[1], w[2], cmd.equals("RT"));
		} else if (cmd.equals("REG") && w.length == 3) {
			return ledger.register(a, URLDecoder.decode(w[1], StandardCharsets.UTF_8), w[2]);
		} else if (cmd.matches("[A-Z]{2}") && w.length == 3) {
			return ledger.recharge(a, cmd, w[1], w[2]);
		}
		return "Invalid Command.";
	}
}
