/*
 * Builds avatar image URLs under the server's Uploads folder from a user or employee id.
 */
package com.caltabex.pharmatool.UserAvatars;

import com.caltabex.pharmatool.DAL.Objects.ApplicationSetting;
import com.caltabex.pharmatool.MyApplication;
import com.caltabex.pharmatool.business.PharmaConstants;

import java.util.ArrayList;

public class UserAvatarUtil {

	public static ArrayList<String> getUserAvatarUrl(Integer UserId){
		if (UserId == null) return null;
		// Loads the setting from the first stored ApplicationSetting if it has not been loaded
		// yet.
		if (MyApplication.setting == null)
			MyApplication.setting = (ApplicationSetting) new ApplicationSetting().loadAll().first();

		String urlBig = MyApplication.setting.ServerUrl + "/Uploads/" + PharmaConstants.UserAvatarsFolder + "/" + UserId +".png";
		String urlSmall = MyApplication.setting.ServerUrl + "/Uploads/" + PharmaConstants.UserAvatarsFolder + "/" + UserId +"sm"+".png";

		// Index 0 is the full-size image and index 1 the "sm" image, so id 7 gives ".../7.png" and
		// ".../7sm.png".
		ArrayList<String> images  = new ArrayList<>();
		images.add(urlBig);
		images.add(urlSmall);
		return images;
	}

	public static String getEmployeeAvatarUrl(Integer EmployeeId){
		if (EmployeeId == null) return null;

		// Expects MyApplication.setting to be loaded already, because this method does not load
		// it.
		String url = MyApplication.setting.ServerUrl + "/Uploads/" + PharmaConstants.EmplyeeAvatarsFolder + "/" + EmployeeId +".png";
		return  url;
	}
	
}
