package com.caltabex.pharmatool.account;

import android.app.Fragment;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.caltabex.pharmatool.DAL.Objects.ApplicationSetting;
import com.caltabex.pharmatool.R;
import com.caltabex.pharmatool.util.StringUtil;
import com.caltabex.pharmatool.util.UploadUtil;

/**
 * My account "About" page: the app's name and version, the company's name and logo (from the
 * synced ApplicationSetting, the logo from the downloaded file) and the copyright line.
 */
public class MyAccountAboutFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.my_account_about_fragment, container, false);

        ((TextView) view.findViewById(R.id.aboutAppName)).setText(R.string.app_name);
        ((TextView) view.findViewById(R.id.aboutVersion)).setText(getString(R.string.version_label, getString(R.string.VersionBuildNumber)));
        ((TextView) view.findViewById(R.id.aboutCopyright)).setText(StringUtil.getCopyRight());

        TextView companyName = view.findViewById(R.id.aboutCompanyName);
        ImageView companyLogo = view.findViewById(R.id.aboutCompanyLogo);
        ApplicationSetting setting = (ApplicationSetting) new ApplicationSetting().loadAll().first();
        if (setting != null && setting.CompanyName != null)
            companyName.setText(setting.CompanyName);
        else
            companyName.setVisibility(View.GONE);
        Bitmap logo = setting != null && setting.CompanyLogo != null ? UploadUtil.getBitmap(setting.CompanyLogo) : null;
        if (logo != null)
            companyLogo.setImageBitmap(logo);
        else
            companyLogo.setVisibility(View.GONE);
        return view;
    }
}
