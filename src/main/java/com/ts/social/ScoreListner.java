package com.ts.social;

import org.json.JSONObject;

/**
 * The game's side of scoreMain and TiddaScore2: scores, ranks and restored backups.
 */
public interface ScoreListner {
	void updateScore(String score);

	/**
	 * rank arrives as text; bSubmitted says whether the score was submitted.
	 */
	void rankUpdate(boolean bSubmitted, String rank);

	void rankImproved(String message);

	void restoreJson(JSONObject data);
}
