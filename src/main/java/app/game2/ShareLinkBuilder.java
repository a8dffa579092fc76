package app.game2;

import android.net.Uri;

/**
 * Builds the invite link that a player shares. GamesListActivity.parseReferralParams reads it back:
 * "ut" tells whose account invites ("emailreferrer" for the site account, "fbreferrer" for
 * Facebook), "uc" carries that account's id and "um" the medium the link went out through.
 */
public class ShareLinkBuilder
{
	private boolean	siteLink	= false;
	private boolean	facebookShare	= false;
	private String	userId	= null;

	public ShareLinkBuilder(boolean siteLink, boolean facebookShare, String userId)
	{
		this.siteLink = siteLink;
		this.facebookShare = facebookShare;
		this.userId = userId;
	}

	public String build()
	{
		return "https://www.wordgame.example/?um=" + (facebookShare ? "facebook" : "share")
				+ "&ut=" + (siteLink ? "emailreferrer" : "fbreferrer")
				+ "&uc=" + Uri.encode(String.valueOf(userId));
	}
}
