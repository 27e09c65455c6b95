/*
 * Looks up a social style name by id and builds the name-sorted style list for selection, headed
 * by an extra "all" entry.
 */
package com.caltabex.pharmatool.DAL;

import com.caltabex.pharmatool.DAL.Objects.SmartList;
import com.caltabex.pharmatool.DAL.Objects.SocialStyle;
import com.caltabex.pharmatool.MyApplication;
import com.caltabex.pharmatool.R;

public class SocialStyleDAL {

    public static String getSocialStyle(Integer socialStyleID) {
        SocialStyle socialStyle = new SocialStyle();
        SocialStyle found = (SocialStyle) socialStyle.loadByPrimaryKey2(socialStyleID);

        // An id with no matching row yields an empty string instead of null.
        return found == null ? "" : found.SocialStyleName;
    }

    public static SmartList<SocialStyle> getSocialStyles() {
        SocialStyle socialStyle = new SocialStyle();
        SmartList<SocialStyle> list = socialStyle.loadByQuery(null, null, "SocialStyleName");
        // Inserts an entry with id -1 and the localized "all styles" label at index 0, ahead of
        // every stored style.
        list.add(0, new SocialStyle() {
            private static final long serialVersionUID = 2352967444288359293L;

            {
                SocialStyleId = -1;
                SocialStyleName = MyApplication.getInstance().getResources().getString(R.string.AllSocialStyles);
            }
        });
        return list;
    }
}
