/*
 * Builds one expandable card per doctor clinic for a ListView and supplies alphabetical sections
 * taken from the first character of each clinic's address. getView reuses row views, fills several
 * detail lists and a seven-day working-hours list, and starts a background download of a static
 * map image. The map view is tagged with its clinic so that a download finishing after the row was
 * rebound is dropped. The constructor runs one availability query and keeps the returned clinic
 * ids. getSections must run before getPositionForSection, because the latter reads the section
 * array the former builds.
 */
package com.caltabex.pharmatool.customerdetails.adapters;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.caltabex.pharmatool.Adapters.EntInfoAdapter;
import com.caltabex.pharmatool.DAL.ClassificationDAL;
import com.caltabex.pharmatool.DAL.DoctorClinicDAL;
import com.caltabex.pharmatool.DAL.GeographicalAreaDAL;
import com.caltabex.pharmatool.DAL.Objects.DoctorClinic;
import com.caltabex.pharmatool.DAL.PhysicalSizeCategoryDAL;
import com.caltabex.pharmatool.R;
import com.caltabex.pharmatool.business.WorkingHourInfo;
import com.caltabex.pharmatool.customerdetails.fragments.doctor.ClinicMapPopupFragment;
import com.caltabex.pharmatool.util.ControlUtil;
import com.caltabex.pharmatool.util.StringUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.math.BigDecimal;
import java.net.URLEncoder;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Array adapter extension for the clinic cards
 */

public class ClinicAdapter extends ArrayAdapter<DoctorClinic> implements SectionIndexer {

    /**
     * The URL ends with "markers=", so constructImageURL appends the encoded marker text directly
     * after it.
     */
    private static final String STATIC_MAP_API_ENDPOINT = "http://maps.google.com/maps/api/staticmap?zoom=15&size=500x500&sensor=false&markers=";

    private final List<DoctorClinic> objects;
    private final Context context;
    /**
     * Ids of the clinics returned by the availability query in the constructor; stays empty when
     * the adapter is built with an empty list.
     */
    private final HashSet<Integer> availableIds = new HashSet<>();
    /**
     * Filled by getSections and read by getPositionForSection; null until getSections has run.
     */
    private Character[] sectionsArrs;

    /**
     * The doctor id of the first clinic and the given doctorId are both passed to the availability
     * query, so every clinic in the list is assumed to share the first one's doctor.
     */
    public ClinicAdapter(Context context, List<DoctorClinic> objects, Integer doctorId) {
        super(context, R.layout.clinic_row, objects);
        this.context = context;
        this.objects = objects;

        if (objects.size() > 0) {
            // collect the ids of the clinics that are still available for the doctor
            List<DoctorClinic> available = DoctorClinicDAL.getDoctorClinicsAvailableByDoctorID(objects.get(0).FKDoctorID.toString(), doctorId);
            for (DoctorClinic clinic : available) {
                availableIds.add(clinic.DoctorClinicID);
            }
        }
    }

    /**
     * Prepare and return an {@link AsyncTask} which is responsible to load the image map from the
     * given clinic to the given view
     *
     * @param view the view which will contain the static map
     * @param item the doctor clinic use to construct the static map
     * @return async task, which need to be executed
     */
    private AsyncTask<Void, Void, Bitmap> constructImageLoadTask(final View view, final DoctorClinic item) {
        // doInBackground runs off the main thread and only downloads and decodes the image;
        // onPostExecute runs back on the main thread, where the view may be touched.
        return new AsyncTask<Void, Void, Bitmap>() {
            @Override
            protected Bitmap doInBackground(Void... params) {
                HttpURLConnection connection;
                try {
                    // A failure to build or open the URL is logged and the task yields null, which
                    // onPostExecute ignores.
                    connection = (HttpURLConnection) new URL(constructImageURL(item))
                            .openConnection();
                } catch (IOException e) {
                    e.printStackTrace();
                    return null;
                }
                Bitmap result = null;
                try {
                    // Any failure while reading or decoding is logged and yields null; the
                    // connection is disconnected in every case, which also releases the stream.
                    InputStream i = connection.getInputStream();
                    // decodeStream returns null for data it cannot decode, and that null is
                    // handled the same way as a failed download.
                    result = BitmapFactory.decodeStream(i);
                    i.close();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    connection.disconnect();
                }
                return result;
            }

            @Override
            protected void onPostExecute(Bitmap bitmap) {
                // The view may have been recycled for another row by now, so the bitmap is only
                // applied while the map view is still tagged with this clinic.
                if (bitmap != null && view.findViewById(R.id.ivMap).getTag() == item) {
                    ((ImageView) view.findViewById(R.id.ivMap)).setImageBitmap(bitmap);
                    // The spinner is hidden only on success, so after a failed download it stays
                    // visible in place of the map.
                    view.findViewById(R.id.progressIcon).setVisibility(View.GONE);
                }
            }
        };
    }

    /**
     * Construct and return the URL for the static map Google API Endpoint with the given values
     *
     * @param item the object which will decide the variable parameters to the url
     * @return a URL string or null if the encoding has some problem
     */
    private String constructImageURL(DoctorClinic item) {

        try {
            // Appended only after the URL has been logged below, so the logged text ends at the
            // marker parameter.
            String key = "&key=YOUR_MAPS_API_KEY";
            // Only the "color:red|lat,lng" marker text is URL-encoded; the coordinates are passed
            // as plain decimal strings, so no locale formatting or rounding is applied.
            String api = STATIC_MAP_API_ENDPOINT + URLEncoder.encode(MessageFormat.format("color:red|{0},{1}", new BigDecimal(String.valueOf(item.Latitude)).toPlainString(), new BigDecimal(String.valueOf(item.Longitude)).toPlainString()), "UTF-8");
            // Example: latitude 31.95 and longitude 35.93 give "color:red|31.95,35.93", encoded as
            // color%3Ared%7C31.95%2C35.93. A value printed as 1.0E-5 becomes 0.000010 through
            // toPlainString, so no exponent reaches the URL. This method is reached only from
            // tasks that loadMap starts after checking both coordinates.
            Log.i("urlApi", api);
            api += key;
            return api;
        } catch (UnsupportedEncodingException e) {
            return null;
        }
    }

    /**
     * Return the physical size category name (for the given clinic object)
     *
     * @param item the clinic object reference
     * @return the category name
     */
    private String getPhysicalCategory(DoctorClinic item) {
        // Returns an empty string when the clinic has no category id; otherwise it returns the
        // name of the category looked up by that id.
        return (item.FKPhysicalSizeCategoryID != null) ? PhysicalSizeCategoryDAL
                .getPhysicalSizeCategoryById(item.FKPhysicalSizeCategoryID)
                .PhysicalSizeCategoryName : "";
    }

    /**
     * Scans the items in list order and returns the first position whose address starts with the
     * section's character. '#' matches addresses that are null or start with a digit. Matching is
     * case-sensitive, as it is in getSections. Example: with sections [#, A, B], section 1 returns
     * the first clinic whose address starts with 'A'. If nothing matches, 0 is returned.
     */
    public int getPositionForSection(int section) {
        for (int i = 0; i < this.getCount(); i++) {
            DoctorClinic item = getItem(i);
            if (item != null) {
                String address = item.Address;
                if (address == null) {
                    if (sectionsArrs[section] == '#') {
                        return i;
                    }
                } else if (address.charAt(0) == sectionsArrs[section] || (Character.isDigit(address.charAt(0)) && sectionsArrs[section] == '#')) {
                    return i;
                }
            }
        }
        return 0;
    }

    /**
     * Every position reports section 0 whatever its address.
     */
    public int getSectionForPosition(int position) {
        return 0;
    }

    /**
     * Collects section characters in the order they first appear in the backing list; the
     * LinkedHashSet collapses repeats. For example, the addresses "Main", "12 Oak", "Mill" give
     * [M, #].
     */
    public Object[] getSections() {
        LinkedHashSet<Character> orderedSet = new LinkedHashSet<>();
        for (DoctorClinic d : objects) {
            if (d.Address == null){
                orderedSet.add('#');
                continue;
            }
            char c = d.Address.charAt(0);
            if (Character.isDigit(c)) {
                orderedSet.add('#');
            } else {
                orderedSet.add(c);
            }
        }
        // The array is rebuilt on each call and kept in the field for getPositionForSection.
        sectionsArrs = new Character[orderedSet.size()];
        orderedSet.toArray(sectionsArrs);

        // '#' is moved to the front; the other sections keep their order.
        // Example: [A, #, B] becomes [#, A, B].
        if(orderedSet.contains('#')){
            // move '#' to the first position
            List<Character> sectionsList = new ArrayList<>(Arrays.asList(sectionsArrs));
            sectionsList.remove(Character.valueOf('#'));
            sectionsList.add(0, '#');
            // The list has the same size as the array, so toArray refills the existing array in
            // place instead of allocating a new one.
            sectionsList.toArray(sectionsArrs);
        }

        return sectionsArrs;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The map download starts before the visibility block at the end runs, but its result is
        // applied only in onPostExecute. That runs on the main thread after getView returns, so
        // setting the spinner visible below cannot override a finished image.
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Rows are read from the list given to the constructor, by position.
        final DoctorClinic item = objects.get(position);
        // The map is loaded for every row shown, whether newly inflated or recycled.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.clinic_row, parent, false);
        }
        /* map the data */
        loadMap(convertView, item); /* async operation */
        final ImageButton more = (ImageButton) convertView.findViewById(R.id.moreDetails_accounts);
        final RelativeLayout moreContainer = (RelativeLayout) convertView.findViewById(R.id.moreDetails_accountsContainner);
        final LinearLayout dataDetails = (LinearLayout) convertView.findViewById(R.id.accountDetailsLayout);

        // The button and its surrounding container both toggle the same details panel and swap the
        // icon between expand and collapse.
        more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dataDetails.getVisibility() == View.VISIBLE) {
                    more.setImageResource(R.drawable.expand);
                    dataDetails.setVisibility(View.GONE);
                } else {
                    more.setImageResource(R.drawable.collapse);
                    dataDetails.setVisibility(View.VISIBLE);
                }

            }
        });
        moreContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dataDetails.getVisibility() == View.VISIBLE) {
                    more.setImageResource(R.drawable.expand);
                    dataDetails.setVisibility(View.GONE);
                } else {
                    more.setImageResource(R.drawable.collapse);
                    dataDetails.setVisibility(View.VISIBLE);
                }

            }
        });

        // "Yes" is set for appointment-only clinics; other clinics get the layout's original text.
        TextView appointementView = (TextView) convertView.findViewById(R.id.appointementOnlyText);
        // The first time a view is bound, its layout text is saved in the tag. A recycled view
        // that showed "Yes" can then be restored to that text.
        if (appointementView.getTag() == null) {
            appointementView.setTag(appointementView.getText());
        }
        if (item.AppointmentOnly!=null && item.AppointmentOnly.equals(1)) {
            appointementView.setText("Yes");
        } else {
            appointementView.setText((CharSequence) appointementView.getTag());
        }

        // Starts from the address, or an empty string for a null address. A primary clinic, marked
        // by PrimaryClinic equal to 1, gets a "[*] " prefix.
        String clinicLabel = StringUtil.nullToString(item.Address);
        Log.i("primary"  , item.PrimaryClinic+"");
        if (item.PrimaryClinic.equals(1)) {
            clinicLabel = "[*] " + clinicLabel;
        }

        // The group name, when present, receives the same "[*] " prefix for primary clinics.
        String clinicGroupName = DoctorClinicDAL.getClinicGroupName(item.FK_ClinicGroupID);
        if (item.PrimaryClinic.equals(1) && clinicGroupName!=null) {
            clinicGroupName="[*] "+clinicGroupName;
        }

        // A clinic that belongs to a named group shows the group name instead of the address.
        // Example: a primary clinic in group "North" shows "[*] North".
        if (item.FK_ClinicGroupID!=null && clinicGroupName!=null) {
            clinicLabel = clinicGroupName;
        }

        ControlUtil.setControlValue(convertView.findViewById(R.id.tvClinicCardLabel), clinicLabel, false);

        initInfoListView(convertView, item);
        initWorkingHoursView(convertView, item);
        initMapClickListener(convertView, item);

        // The map is swapped for a text placeholder only when both coordinates are null; otherwise
        // the spinner shows until a download succeeds.
        if ((item.getLatitude() == null) && (item.getLongitude() == null)) {
            convertView.findViewById(R.id.progressIcon).setVisibility(View.GONE);
            convertView.findViewById(R.id.ivMapText).setVisibility(View.VISIBLE);
            ((ImageView) convertView.findViewById(R.id.ivMap)).setVisibility(View.GONE);
        } else {
            convertView.findViewById(R.id.progressIcon).setVisibility(View.VISIBLE);
            convertView.findViewById(R.id.ivMapText).setVisibility(View.GONE);
            ((ImageView) convertView.findViewById(R.id.ivMap)).setVisibility(View.VISIBLE);
        }

        return convertView;
    }

    /**
     * Six ListViews each get their own adapter. Each is built from a LinkedHashMap keyed by a
     * string resource id, so rows appear in insertion order. Null field values are kept as entries
     * and passed on to EntInfoAdapter.
     */
    private void initInfoListView(View convertView, DoctorClinic clinic) {
        ListView infoList1 = (ListView) convertView.findViewById(R.id.lvClinicInfo);
        ListView infoList2 = (ListView) convertView.findViewById(R.id.lvClinicInfo23);
        ListView info11 = (ListView) convertView.findViewById(R.id.lvClinicInfoPart1);
        ListView info12 = (ListView) convertView.findViewById(R.id.lvClinicInfoPart2);
        ListView info13 = (ListView) convertView.findViewById(R.id.lvClinicInfoPart3);
        ListView contactList2 = (ListView) convertView.findViewById(R.id.contactPerson2);

        LinkedHashMap<Integer, String> infoClinicData = new LinkedHashMap<>();
        LinkedHashMap<Integer, String> infoClinicDataPart2 = new LinkedHashMap<>();
        LinkedHashMap<Integer, String> infoClinicDataPart11 = new LinkedHashMap<>();
        LinkedHashMap<Integer, String> infoClinicDataPart12 = new LinkedHashMap<>();
        // Object values are used here because this block mixes dates and text fields.
        LinkedHashMap<Integer, Object> infoClinicDataPart13 = new LinkedHashMap<>();
        LinkedHashMap<Integer, String> infoContactPerson2 = new LinkedHashMap<>();

        /** Info block 1 * */
        infoClinicData.put(R.string.Classification, ClassificationDAL.getClassificationName(clinic.FK_ClassificationId));
        infoClinicData.put(R.string.geographicalArea, GeographicalAreaDAL.getGeoAreaName(clinic.FKGeographicalAreaID));
        infoClinicData.put(R.string.Address, clinic.Address);
        infoClinicData.put(R.string.City, clinic.City);
        infoClinicData.put(R.string.PostalCode, clinic.PostalCode);

        infoClinicDataPart2.put(R.string.Telephone1, clinic.Telephone1);
        infoClinicDataPart2.put(R.string.Telephone2, clinic.Telephone2);
        infoClinicDataPart2.put(R.string.fax, clinic.Fax);
        infoClinicDataPart2.put(R.string.email, clinic.Email);
        infoClinicDataPart2.put(R.string.webAddress, clinic.WebAddress);
        infoClinicDataPart2.put(R.string.facebook, clinic.Facebook);
        infoClinicDataPart2.put(R.string.twitter, clinic.Twitter);
        infoClinicDataPart2.put(R.string.linkedin, clinic.LinkedIn);

        infoClinicDataPart11.put(R.string.name1, clinic.ContactPerson1Name);
        infoClinicDataPart11.put(R.string.Title, clinic.ContactPerson1Title);
        infoClinicDataPart11.put(R.string.mobile, clinic.ContactPerson1Mobile);
        infoClinicDataPart11.put(R.string.contactPersonEmail, clinic.ContactPerson1Email);

        infoContactPerson2.put(R.string.name1, clinic.ContactPerson2Name);
        infoContactPerson2.put(R.string.Title, clinic.ContactPerson2Title);
        infoContactPerson2.put(R.string.mobile, clinic.ContactPerson2Mobile);
        infoContactPerson2.put(R.string.contactPersonEmail, clinic.ContactPerson2Email);
        infoContactPerson2.put(R.string.notes, clinic.Notes);

        /** Info block 2* */
        infoClinicDataPart12.put(R.string.PhysicalSizeCategory, getPhysicalCategory(clinic));
        /** Info block 3 * */

        infoClinicDataPart13.put(R.string.EstablishmentDate, clinic.EstablishmentDate);
        infoClinicDataPart13.put(R.string.PracticeLicenseNumber, clinic.PracticeLicenseNumber);
        infoClinicDataPart13.put(R.string.PracticeLicenseIssueDate, clinic.PracticeLicenseIssueDate);
        infoClinicDataPart13.put(R.string.PracticeLicenseExpiryDate, clinic.PracticeLicenseExpiryDate);
        infoClinicDataPart13.put(R.string.Accreditation, clinic.Accreditation);
        infoClinicDataPart13.put(R.string.AccreditationAgency, clinic.AccreditationAgency);
        infoClinicDataPart13.put(R.string.AccreditationIssueDate, clinic.AccreditationIssueDate);
        infoClinicDataPart13.put(R.string.AccreditationExpiryDate, clinic.AccreditationExpiryDate);

        // The entry sets are copied into lists because EntInfoAdapter is built from a List of
        // entries.
        List<Map.Entry<Integer, String>> key1 = new ArrayList<>();
        List<Map.Entry<Integer, String>> key2 = new ArrayList<>();
        List<Map.Entry<Integer, String>> key11 = new ArrayList<>();
        List<Map.Entry<Integer, String>> key12 = new ArrayList<>();
        List<Map.Entry<Integer, Object>> key13 = new ArrayList<>();
        List<Map.Entry<Integer, String>> keyContactperson2 = new ArrayList<>();
        key1.addAll(infoClinicData.entrySet());
        key2.addAll(infoClinicDataPart2.entrySet());
        key11.addAll(infoClinicDataPart11.entrySet());
        key12.addAll(infoClinicDataPart12.entrySet());
        key13.addAll(infoClinicDataPart13.entrySet());
        keyContactperson2.addAll(infoContactPerson2.entrySet());

        contactList2.setAdapter(new EntInfoAdapter(context, 0, keyContactperson2));
        info13.setAdapter(new EntInfoAdapter(context, 0, key13));
        info12.setAdapter(new EntInfoAdapter(context, 0, key12));
        info11.setAdapter(new EntInfoAdapter(context, 0, key11));
        infoList1.setAdapter(new EntInfoAdapter(context, 0, key1));
        infoList2.setAdapter(new EntInfoAdapter(context, 0, key2));
    }

    /**
     * Opens a popup showing the clinic's address and coordinates when the map image is tapped.
     */
    private void initMapClickListener(final View convertView,
                                      final DoctorClinic doctorClinic) {
        ImageView map = (ImageView) convertView.findViewById(R.id.ivMap);
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Assumes the adapter's context is an Activity.
                FragmentManager fm = ((Activity) context).getFragmentManager();
                FragmentTransaction ft = fm.beginTransaction();
                // If a popup with this tag already exists, nothing is added, so repeated taps open
                // only one.
                if (fm.findFragmentByTag(ClinicMapPopupFragment.class
                        .getSimpleName()) != null) {
                    return;
                }
                ft.addToBackStack(null);
                ClinicMapPopupFragment pFrag = new ClinicMapPopupFragment(
                        doctorClinic.Address, doctorClinic.Latitude,
                        doctorClinic.Longitude);
                // The popup is shown under the class's simple name, the same tag the check above
                // looks for.
                pFrag.show(ft, ClinicMapPopupFragment.class.getSimpleName());
            }
        };
        map.setOnClickListener(listener);
    }

    /**
     * Builds seven rows in order from Sunday to Saturday. Each row's text comes from a
     * WorkingHourInfo built from the day index, where 0 is Sunday, and the clinic.
     */
    private void initWorkingHoursView(View convertView, DoctorClinic clinic) {
        ListView workingList = (ListView) convertView
                .findViewById(R.id.gvWorkingHours);
        ArrayList<WorkingHourInfo> infoList = new ArrayList<>();
        LinkedHashMap<Integer, String> dataMap = new LinkedHashMap<>();
        Integer[] dayNamesIds = new Integer[]{R.string.Sunday,
                R.string.Monday,
                R.string.Tuesday,
                R.string.Wednesday,
                R.string.Thursday,
                R.string.Friday,
                R.string.Saturday};
        for (int i = 0; i < dayNamesIds.length; i++) {
            WorkingHourInfo info = new WorkingHourInfo(i, clinic);
            infoList.add(info);
            dataMap.put(dayNamesIds[i], info.toString());
        }
        List<Map.Entry<Integer, String>> key = new ArrayList<>();
        key.addAll(dataMap.entrySet());
        workingList.setAdapter(new EntInfoAdapter(context, 0, key));
    }

    /**
     * The tag is set and the image cleared first, so a recycled view neither shows the previous
     * clinic's map nor accepts a download that was started for it.
     */
    private void loadMap(View view, DoctorClinic item) {
        ImageView map = (ImageView) view.findViewById(R.id.ivMap);
        map.setTag(item);
        map.setImageBitmap(null);
        if (item.Latitude != null && item.Longitude != null) {
            // Accepts an optional sign, digits with an optional dot, and an optional exponent.
            Pattern p = Pattern.compile("-?([0-9]+\\.?[0-9]*|\\.[0-9]+)([eE][-+]?[0-9]+)?");
            // Matched against toString, so text such as "31.95" or "1.0E-5" passes, while "NaN" or
            // "Infinity" does not, and then no task starts.
            boolean lat = p.matcher(item.Latitude.toString()).matches();
            boolean lon = p.matcher(item.Longitude.toString()).matches();
            if (lat && lon) {
                constructImageLoadTask(view, item).execute();
            }
        }
    }
}
