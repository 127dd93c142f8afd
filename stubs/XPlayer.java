/*
 * Stand-in for the online score server's client (not the real one): no network. It keeps what
 * it is sent (the login name and the best score of each name) in memory and answers the rank and
 * leaderboard queries from that. Each send* starts a request that the matching handle* completes;
 * until then getLastError() answers -1 (pending).
 */
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.midlet.MIDlet;

public class XPlayer {

	static final int NOT_AVAILABLE = -666666;

	private final Hashtable scores = new Hashtable();
	private String username = "";
	private boolean loggedIn;
	private int lastError = 0;
	private int pendingScore;
	private int first, count;
	private Vector board = new Vector();

	public XPlayer(MIDlet midlet) {
	}

	public void setUsername(String name) {
		username = name == null ? "" : name;
		loggedIn = false;
	}

	public String getUsername() {
		return username;
	}

	public boolean isLoggedIn() {
		return loggedIn;
	}

	public void sendLogin(String password) {
		lastError = -1;
	}

	public void handleLogin() {
		if (lastError != -1)
			return;
		// a player without a name has to register one first
		loggedIn = username.length() > 0;
		lastError = loggedIn ? 0 : 5;
	}

	public void sendHighscore(int score, int leaderboard, int type) {
		pendingScore = score;
		lastError = -1;
	}

	public void handleHighscore() {
		if (lastError != -1)
			return;
		if (!loggedIn) {
			lastError = 5;
			return;
		}
		Integer best = (Integer) scores.get(username);
		if (best == null || best.intValue() < pendingScore)
			scores.put(username, new Integer(pendingScore));
		lastError = 0;
	}

	public void sendRankGet(int leaderboard, int entries, int type, int start) {
		first = start;
		count = entries;
		lastError = -1;
	}

	public void handleRankGet() {
		if (lastError != -1)
			return;
		fillBoard(first);
		lastError = 0;
	}

	public void sendRankGetAroundPlayer(int leaderboard, int around, int type, int unused) {
		count = 2 * around + 1;
		lastError = -1;
	}

	public void handleRankGetAroundPlayer() {
		if (lastError != -1)
			return;
		fillBoard(Math.max(0, getCurrentPlayerLeaderboardPosition() - 1 - count / 2));
		lastError = 0;
	}

	public void cancel() {
		lastError = -2;
	}

	public void cleanup() {
	}

	public int getLastError() {
		return lastError;
	}

	/** Names ordered by best score, highest first. */
	private Vector ranking() {
		Vector names = new Vector();
		for (java.util.Enumeration e = scores.keys(); e.hasMoreElements();) {
			String name = (String) e.nextElement();
			int score = ((Integer) scores.get(name)).intValue();
			int i = 0;
			while (i < names.size() && ((Integer) scores.get(names.elementAt(i))).intValue() >= score)
				i++;
			names.insertElementAt(name, i);
		}
		return names;
	}

	private void fillBoard(int start) {
		Vector names = ranking();
		board = new Vector();
		for (int i = start; i < names.size() && board.size() < count; i++)
			board.addElement(new Object[] { names.elementAt(i), new Integer(i + 1) });
	}

	public int getCurrentPlayerLeaderboardScore() {
		Integer best = (Integer) scores.get(username);
		return best == null ? NOT_AVAILABLE : best.intValue();
	}

	public int getCurrentPlayerLeaderboardPosition() {
		int pos = ranking().indexOf(username);
		return pos < 0 ? NOT_AVAILABLE : pos + 1;
	}

	public int getLeaderboardSize() {
		return board.size();
	}

	public String getLeaderboardEntryPlayerName(int i) {
		return (String) ((Object[]) board.elementAt(i))[0];
	}

	public int getLeaderboardEntryPlayerPosition(int i) {
		return ((Integer) ((Object[]) board.elementAt(i))[1]).intValue();
	}

	public int getLeaderboardEntryPlayerScore(int i) {
		return ((Integer) scores.get(getLeaderboardEntryPlayerName(i))).intValue();
	}
}
