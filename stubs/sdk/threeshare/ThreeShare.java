// Stand-in for threeshare.ThreeShare, the app's wrapper around the Umeng share board (WeChat, QQ
// and other platforms), whose source is not in the tree. There is no share service here: the
// content is kept on the UMSocialService and open() shows nothing, only marks the board opened.
package threeshare;

import android.app.Activity;
import android.content.Context;

import com.umeng.socialize.controller.UMSocialService;

public class ThreeShare {

	/** registers the share platforms with Umeng in the real wrapper; nothing to register here */
	public static void addPlatform(Activity activity) {
	}

	public static void setShareContent(Context context, UMSocialService mController, String title,
			String desc, String url, String imgUrl) {
		mController.shareTitle = title;
		mController.shareText = desc;
		mController.shareUrl = url;
		mController.shareImageUrl = imgUrl;
	}

	public static void open(Activity activity, UMSocialService mController) {
		mController.shareBoardOpened = true;
	}
}
