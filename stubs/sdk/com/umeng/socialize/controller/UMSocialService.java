// Stand-in for the Umeng social SDK's com.umeng.socialize.controller.UMSocialService (the share
// controller). It keeps what would be shared, set by threeshare.ThreeShare, so it can be checked.
package com.umeng.socialize.controller;

public class UMSocialService {

	public String shareTitle;
	public String shareText;
	public String shareUrl;
	public String shareImageUrl;
	/** set when the share board was opened with this content */
	public boolean shareBoardOpened;
}
