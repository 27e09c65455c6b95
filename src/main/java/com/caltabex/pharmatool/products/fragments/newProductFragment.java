/*
 * Shows the products for one call as a list, builds the per-product data the list adapter needs,
 * and handles that adapter's events through productsEvents. onCreateView reads the Call and inCall
 * arguments and finds the RecyclerView. onActivityCreated then runs initialize, which loads the
 * products first, because every map it builds is keyed by a product's position in that list. The
 * maps are passed by reference to productsRecyclerViewAdapter. Event handlers then update the
 * shared SavingCallProductsFlag entries and write CallProduct and CallCompetitionProduct rows
 * through the DAL classes. A clicked presentation is recorded against the call and opened in
 * CLMActivity, in an image viewer, or in an external viewer.
 */
package com.caltabex.pharmatool.products.fragments;

import android.app.Fragment;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.caltabex.pharmatool.DAL.CallProductDAL;
import com.caltabex.pharmatool.DAL.CompetitionCompanyDAL;
import com.caltabex.pharmatool.DAL.CompetitionProductDAL;
import com.caltabex.pharmatool.DAL.Objects.Call;
import com.caltabex.pharmatool.DAL.Objects.CallCompetitionProduct;
import com.caltabex.pharmatool.DAL.Objects.CallProduct;
import com.caltabex.pharmatool.DAL.Objects.CallProductPresentation;
import com.caltabex.pharmatool.DAL.Objects.CompetitionProduct;
import com.caltabex.pharmatool.DAL.Objects.Product;
import com.caltabex.pharmatool.DAL.Objects.ProductCompetitionProduct;
import com.caltabex.pharmatool.DAL.Objects.ProductImage;
import com.caltabex.pharmatool.DAL.Objects.ProductPresentation;
import com.caltabex.pharmatool.DAL.Objects.SmartList;
import com.caltabex.pharmatool.DAL.ProductCompetitionProductDAL;
import com.caltabex.pharmatool.DAL.ProductDAL;
import com.caltabex.pharmatool.DAL.ProductImageDAL;
import com.caltabex.pharmatool.DAL.ProductPresentationDAL;
import com.caltabex.pharmatool.R;
import com.caltabex.pharmatool.call.CallActivity;
import com.caltabex.pharmatool.callProducts.CompetitionViewModel;
import com.caltabex.pharmatool.callProducts.SavingCallProductsFlag;
import com.caltabex.pharmatool.callProducts.productsEvents;
import com.caltabex.pharmatool.callProducts.productsRecyclerViewAdapter;
import com.caltabex.pharmatool.db.Query;
import com.caltabex.pharmatool.util.StringUtil;
import com.caltabex.pharmatool.util.UploadUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

public  class newProductFragment extends Fragment implements productsEvents {

        RecyclerView recyclerView;
        productsRecyclerViewAdapter adapter;
        /**
         * Keyed by product position; each value holds the competition links for that product, with
         * competitor and company names already filled in.
         */
        HashMap<Integer,List<CompetitionViewModel>> competitionsProducts;
        HashMap<Integer, List<ProductPresentation>> presentationsProducts;
        /**
         * Outer key is the product position; inner key is the presentation's index within
         * presentationsProducts for that product, mapping to the CallProductPresentation row
         * already saved for this call.
         */
        HashMap<Integer,HashMap<Integer,CallProductPresentation> > oldCallProductPresentationsHash;
        /**
         * Same layout as the presentations map, but the inner key is the competition's index
         * within competitionsProducts for that product.
         */
        HashMap<Integer,HashMap<Integer,CallCompetitionProduct> > oldCallProductCompetitionsHash;
        /**
         * Holds only positions whose product already has a saved CallProduct for this call;
         * positions without one have no entry at all.
         */
        HashMap<Integer,CallProduct> callProductsHashMap;
        /**
         * One fresh flag object per product position; the event handlers mutate these objects, and
         * the adapter holds the same map.
         */
        HashMap<Integer, SavingCallProductsFlag> savingCallProductsFlagHashMap;
        private ArrayList<CallProduct> callProducts;
        private Call currentCall;
        /**
         * Set to true by getCallProducts as soon as any product already has a saved CallProduct
         * for the current call.
         */
        public boolean callIsCrashed = false;


    public static HashMap<Integer, List<Integer>> allCheckedProductsForAllDoctors;
    private ArrayList<Product> products;
    private boolean inCall;
    /**
     * Parallel to products: index i holds the image for products.get(i), or null when none could
     * be loaded.
     */
    public Bitmap[] productsImages;
    /**
     * Request code that openAllImages passes to startActivityForResult.
     */
    private static final int OPEN_PRESENTATION = 555;
    Context context;
    private int doctorPos = 0;



    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Nothing extra is stored; initialize rebuilds every list and map from the database each
        // time the activity is created.
        super.onSaveInstanceState(outState);
    }


    private void initProductsImages() {
        // The array is sized from products, so initProductsList must already have run.
        productsImages = new Bitmap[products.size()];
        for (int i = 0; i< products.size(); i++){
            Bitmap bitmap = null;
            final ProductImage productImage = ProductImageDAL.getActiveProductImageByProductId(products.get(i).ProductID);
            // A product with no active image, or an image with no path, keeps a null slot, so
            // indexes stay aligned with products.
            if (productImage != null && productImage.PathUrl != null) {
                bitmap = UploadUtil.getBitmap(productImage.PathUrl);
            }
            productsImages[i] = bitmap;
        }
    }

    /**
     * Keeps only products that already have a CallProduct for this call, so the list can be
     * shorter than products and its indexes differ from product positions.
     */
    private ArrayList<CallProduct> getCallProducts() {
        callProducts = new ArrayList<>();
        CallProduct c;
        for (Product p : products
        ) {
            c = CallProductDAL.getCallProduct(currentCall.CallID, p.ProductID);
            if (c != null) {
                callProducts.add(c);
                callIsCrashed = true;
            }
        }
        return callProducts;
    }

    private HashMap<Integer, CallProduct> getCallProductsHash() {
        callProductsHashMap = new HashMap<>();
        CallProduct c;
        int index = 0;
        // index advances for every product, including skipped ones, so the keys stay product
        // positions. With products A, B, C and only C saved, the result is {2: C's CallProduct}.
        for (Product p : products
        ) {
            c = CallProductDAL.getCallProduct(currentCall.CallID, p.ProductID);
            if(c != null) {
                callProductsHashMap.put(index, c);
            }
            index++;
        }
        return callProductsHashMap;
    }

    private ArrayList<CallProductPresentation> getCallProductPresentations(Integer position) {
        // position indexes callProducts, which holds only saved products, not the full products
        // list.
        CallProduct product = callProducts.get(position);
        if (product == null) {
            return null;
        }
        Query query = new Query();
        query.add("FK_CallProductID", product.CallProductID);
        CallProductPresentation callProductPresentation = new CallProductPresentation();
        ArrayList<CallProductPresentation> ret = callProductPresentation.loadByQuery(query.toString());
        return ret;
    }


    private int getDoctorPos() {
        return doctorPos;
    }

    protected ArrayList<Product> getProducts() {
    return ProductDAL.getProductsForCall(currentCall);
}

    /**
     * Only "Call" and "inCall" are read back from these arguments. "Product" is stored but not
     * read.
     */
    public static newProductFragment newInstance(Product filter, boolean inCall, Call call) {

        newProductFragment fragment = new newProductFragment();

        Bundle args = new Bundle();
        args.putSerializable("Product", filter);
        args.putBoolean("inCall", inCall);
        args.putSerializable("Call", call);
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Same as the other overload, but also stores doctorPos under the "doctorPos" key.
     */
    public static newProductFragment newInstance(Product filter, boolean inCall, Call call, int doctorPos) {

        newProductFragment fragment = new newProductFragment();

        Bundle args = new Bundle();
        args.putSerializable("Product", filter);
        args.putBoolean("inCall", inCall);
        args.putSerializable("Call", call);
        args.putInt("doctorPos", doctorPos);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onPresentationClicked(ProductPresentation productPresentation, int pos) {
            // The flag and the automatic check are set before the content-type test. A
            // presentation that cannot be opened still marks the product as detailed.
            savingCallProductsFlagHashMap.get(pos).hasPresentationOpened = true;
            checkProdutCheckBox(true, pos);
            // CLM presentations are exempt because they are opened by CLMActivity rather than by a
            // MIME type.
            if (!productPresentation.IsCLM && StringUtil.IsNullOrEmpty(productPresentation.PresentationContentType)) {
                Toast.makeText(context, R.string.cannot_detect_file_type, Toast.LENGTH_SHORT).show();
                return;
            }
            openPresentation(productPresentation);
    }

    private void markPresentation(ProductPresentation productPresentation) {
        // Requires the host activity to be a CallActivity; the cast fails for any other host.
        CallProductDAL.markPresentation(productPresentation, currentCall);
        ((CallActivity) getActivity()).presentationOpened = true;
    }

    /**
     * Handles every presentation that is neither CLM, HTML nor an image, not only PDFs.
     */
    private void openPDF(ProductPresentation presentation) {
            MimeTypeMap myMime = MimeTypeMap.getSingleton();


            String[] mimeTypes = {

                    "application/msword",
                    "application/vnd.openxmlformats-officedocument.wordprocessingml.document",
                    "application/vnd.ms-powerpoint",
                    "application/vnd.openxmlformats-officedocument.presentationml.presentation", // .pptx
                    "application/vnd.ms-excel",
                    "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet",
                    "text/plain",
                    "application/pdf",
                    "application/zip"};
        // The stored URL is turned into the path of the downloaded local copy.
        String pathUrl = presentation.PathUrl;

        String FilePath = UploadUtil.getFileLocalPath(pathUrl);
        File file = new File(FilePath);
        Uri uri;


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(context, "com.caltabex.pharmatool.provider", file);
        } else {
            uri = Uri.fromFile(file);
        }


            Intent newIntent;
                newIntent = new Intent(Intent.ACTION_VIEW);
                // PresentationContentType is treated as a file extension. For example, "pdf"
                // resolves to "application/pdf"; an unknown extension gives a null type.
                newIntent.setDataAndType(uri, myMime.getMimeTypeFromExtension(presentation.PresentationContentType));

                newIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // Without this grant, the receiving viewer could not read the FileProvider content
                // URI.
                newIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                newIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                newIntent.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes);

            try {
                context.startActivity(newIntent);
            } catch (ActivityNotFoundException e) {
                // Only this exception is caught here; any other failure propagates to
                // openPresentation's handlers.
                Toast.makeText(context, "No Application available to view PDF", Toast.LENGTH_SHORT).show();
            }
    }

    private void openAllImages(ProductPresentation presentation) {
        Intent newIntent = new Intent(Intent.ACTION_VIEW);

        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(presentation.PresentationContentType);
        // The image is addressed by presentation ID through the content authority rather than by
        // file path.
        newIntent.setDataAndType(Uri.parse("content://pharmatools.files/" + presentation.ProductPresentationID), type);
        newIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivityForResult(newIntent, OPEN_PRESENTATION);
    }

    private void openPresentation(ProductPresentation productPresentation) {
        if (productPresentation == null) {
            return;
        }

        // The outer catch covers failures anywhere from path lookup to launch, including the casts
        // to CallActivity.
        try {
            String fileLocalPath = UploadUtil.getFileLocalPath(productPresentation.PathUrl);
            final File file = new File(fileLocalPath);
            // A missing local copy stops here before markPresentation, so nothing is recorded for
            // that presentation.
            if (!file.exists()) {
                Toast.makeText(getActivity(), "File does not exist or corrupt", Toast.LENGTH_LONG).show();
                return;
            }
            // The presentation is recorded before any viewer starts, so it stays recorded even if
            // the launch fails afterwards.
            markPresentation(productPresentation);
            Toast.makeText(context, "It may take time to open", Toast.LENGTH_LONG).show();

            // Covers both "htm" and "html" extensions, which are shown in CLMActivity like CLM
            // content.
            if (productPresentation.IsCLM || productPresentation.getExtension().startsWith("htm")) {
                Intent intent = new Intent(context, CLMActivity.class);
                intent.putExtra("PresentationID", productPresentation.ProductPresentationID);
                intent.putExtra("CLMStartingSlideName", productPresentation.CLMStartingSlideName);
                // Reads the call ID from the host CallActivity rather than from currentCall.
                intent.putExtra("CallId", ((CallActivity) context).getCurrentCall().CallID);
                startActivityForResult(intent, 0);
            } else if (productPresentation.IsValidImage()) {
                openAllImages(productPresentation);
            } else {
                try {
                    // openPDF catches ActivityNotFoundException itself; this catch handles any
                    // other exception it throws.
                    openPDF(productPresentation);
                } catch (Exception e) {
                    Toast.makeText(context, R.string.no_application_available_to_view_file, Toast.LENGTH_LONG).show();
                }
            }
        } catch (Exception e) {
            Log.e("newProductFragment", "Failed to open presentation", e);
            Toast.makeText(context, "Unable to open the presentation.", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // initialize runs here rather than in onCreateView, after the RecyclerView has been found
        // and the activity exists.
        super.onActivityCreated(savedInstanceState);
        initialize();
    }

    private HashMap<Integer,List<CompetitionViewModel>> initCompetitions() {
        HashMap<Integer,List<CompetitionViewModel> > competitionsHashMap = new HashMap<>();
        int index = 0;
        // index and i advance together, so key i holds the list built for products.get(i). For
        // three products, the keys are 0, 1 and 2.
        for (Integer i = 0; i < this.products.size(); i++) {
            competitionsHashMap.put(i, initCompetitions(index++));
        }
        return competitionsHashMap;
    }

    private List<CompetitionViewModel> initCompetitions(Integer i) {
        List<CompetitionViewModel> vmData = new ArrayList<CompetitionViewModel>();
        List<ProductCompetitionProduct> pcp = ProductCompetitionProductDAL.getCompetitionProductsByProductId(this.products.get(i).ProductID);
        // The first pass wraps each link. The second pass looks up the competitor product and then
        // its company by ID, one query each per link.
        for (ProductCompetitionProduct dp : pcp) {
            vmData.add(new CompetitionViewModel(dp));
        }
        for (CompetitionViewModel vm : vmData) {
            CompetitionProduct cp = CompetitionProductDAL.getCompetitionProductById(vm.productCompetitionProduct.FKCompetitionProductId);
            vm.CompetitionProductName = cp.CompetitionProductName;
            vm.CompanyName = CompetitionCompanyDAL.getCompetitionCompanyById(cp.FKCompanyId).CompanyName;
        }
        return vmData;
    }

    private HashMap<Integer, List<ProductPresentation>> initPresentations() {
        int index  = 0;
        HashMap<Integer, List<ProductPresentation>> presentationsMap = new HashMap<>();
        // Keys match product positions, as in initCompetitions.
        for(Integer i= 0 ; i < this.products.size() ; i++) {
            presentationsMap.put(i, initPresentationList(index++));
        }
        return presentationsMap;
            }

    private List<ProductPresentation> initPresentationList(Integer i) {
        // The doctor argument is passed as null.
        return fillPresentationsType(ProductPresentationDAL.getActiveProductPresentationsByProductAndDoctor(this.products.get(i).ProductID, null, true));
}



    public List<ProductPresentation> fillPresentationsType(List<ProductPresentation> list) {
        // Mutates the items in place and returns the same list. Non-CLM items take their content
        // type as PresentationType, while CLM items keep theirs.
        for (ProductPresentation item : list) {
            if (!item.IsCLM) {
                item.PresentationType = item.PresentationContentType;
            }
        }
        return list;
    }


    private void initialize() {
        // Order matters: products must be loaded first, since every later step indexes into it.
        initProductsList();
        // The return value is not used; the call fills the callProductsHashMap field that the loop
        // below reads.
        getCallProductsHash();
        competitionsProducts = initCompetitions();
        presentationsProducts = initPresentations();
        initProductsImages();

        oldCallProductPresentationsHash = new HashMap<>();
        oldCallProductCompetitionsHash = new HashMap<>();
        // Previously saved rows are gathered only for positions that already have a CallProduct
        // for this call.
        if (callProductsHashMap.size() > 0) {
            for (int i = 0; i < products.size(); i++) {
                if (callProductsHashMap.get(i) != null) {
                    oldCallProductPresentationsHash.put(i, getOldCallProductPresentations(callProductsHashMap.get(i).CallProductID, presentationsProducts.get(i)));
                    oldCallProductCompetitionsHash.put(i, getoldCallCompetitions(callProductsHashMap.get(i).CallProductID, competitionsProducts.get(i)));
                }
            }
        }

        savingCallProductsFlagHashMap = new HashMap<>();
        for(int i = 0 ; i < products.size() ; i++){
            savingCallProductsFlagHashMap.put(i, new SavingCallProductsFlag());
        }
        // The adapter receives the same map and array instances, so later changes to the flag
        // objects here are visible to it.
        adapter = new productsRecyclerViewAdapter(getActivity(), this, products, callProductsHashMap,
                oldCallProductPresentationsHash, oldCallProductCompetitionsHash, currentCall, savingCallProductsFlagHashMap,
                presentationsProducts, competitionsProducts, getFragmentManager(), productsImages);

        recyclerView.setAdapter(adapter);
        recyclerView.setHasFixedSize(true);
        // Keeps up to 20 off-screen holders bound. findViewHolderForAdapterPosition, used by the
        // check and uncheck handlers, only finds bound holders.
        recyclerView.setItemViewCacheSize(20);
        recyclerView.setDrawingCacheEnabled(true);
        recyclerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter.notifyDataSetChanged();

    }


    private HashMap<Integer, CallProductPresentation> getOldCallProductPresentations(String callProductId, List<ProductPresentation> productPresentations) {
        HashMap<Integer, CallProductPresentation> ret = new HashMap<>();
        // Keys are indexes into productPresentations, not presentation IDs. With presentations
        // [P1, P2, P3] and only P3 saved, the result is {2: P3's row}.
        for (int i = 0; i < productPresentations.size(); i++) {
            CallProductPresentation callProductPresentation = getCallProductPresentation(callProductId, productPresentations.get(i).ProductPresentationID);
            if (callProductPresentation != null) {
                ret.put(i, callProductPresentation);
            }
        }
        return ret;
    }

    private CallProductPresentation getCallProductPresentation(String callProductId, Integer productPresentationId) {
        CallProductPresentation callProductPresentation = new CallProductPresentation();
        // Takes the first matching row; callers treat a null result as meaning no row was saved.
        return (CallProductPresentation) callProductPresentation.loadByQuery("FK_CallProductID = ? AND FK_ProductPresentationID = ?", new Object[]{callProductId, productPresentationId}).first();
    }

    private HashMap<Integer,CallCompetitionProduct> getoldCallCompetitions(String callProductId, List<CompetitionViewModel> competitionViewModels) {
        HashMap<Integer,CallCompetitionProduct> ret = new HashMap<>();
        // Matches rows by competitor product ID and keys them by the competition's index in the
        // list.
        for (int i = 0; i < competitionViewModels.size(); i++) {
            CallCompetitionProduct callCompetitinProduct = (CallCompetitionProduct) CallProductDAL.getCallCompetitionProduct(callProductId, competitionViewModels.get(i).productCompetitionProduct.FKCompetitionProductId).first();
            if(callCompetitinProduct!=null) {
                ret.put(i,callCompetitinProduct);
            }
        }
        return ret;
    }

    @Override
    public void unCheckProduct(int pos) {
        productsRecyclerViewAdapter.callProductViewHolder viewHolder = (productsRecyclerViewAdapter.callProductViewHolder) recyclerView.findViewHolderForAdapterPosition(pos);
        viewHolder.unCheckProduct();
        // The flag is set after the row's checkbox has been cleared in the view holder.
        savingCallProductsFlagHashMap.get(pos).productAutoUnChecked = true;
    }

    private CallCompetitionProduct getOrCreateCallProductCompetition(String callProductID, Integer competitionProductId) {
        SmartList<CallCompetitionProduct> callCompetitionProducts = CallProductDAL.getCallCompetitionProduct(callProductID,competitionProductId);
        // When no row exists, a new unsaved object is returned with a null
        // CallCompetitionProductID.
        return callCompetitionProducts.size() > 0 ? callCompetitionProducts.get(0) :  new CallCompetitionProduct();
    }

    public boolean saveCallCompetitionProduct(String callProductId, Integer competitionProductId, String comment, int loyaltyLevelId) {
        CallCompetitionProduct callCompetitionProduct = getOrCreateCallProductCompetition(callProductId,competitionProductId);
        // A null ID marks a new row, which gets a random UUID; an existing row keeps its ID and
        // has its fields overwritten.
        if (callCompetitionProduct.CallCompetitionProductID == null) {
            callCompetitionProduct.CallCompetitionProductID = UUID.randomUUID().toString();
        }
        callCompetitionProduct.Comment = comment;
        callCompetitionProduct.FKCallProductID = callProductId;
        callCompetitionProduct.FKCompetitionProductId = competitionProductId;
        callCompetitionProduct.FKLoyaltyLevelId = loyaltyLevelId;
        return callCompetitionProduct.save();
    }

    @Override
    public void addCompetition(int productPos, View view) {
        // Adding a competition counts as activity on the product, so the product is checked
        // automatically.
        savingCallProductsFlagHashMap.get(productPos).handleAddCompetition();
        checkProdutCheckBox(true, productPos);
    }

    @Override
    public void removeCompetition(int productPos, Integer competitionProductId) {
        SavingCallProductsFlag savingCallProductsFlag = savingCallProductsFlagHashMap.get(productPos);
        savingCallProductsFlag.handleRemoveCompetiton();
        // The product is unchecked only when no other actions remain and the user did not check it
        // by hand. The competition row is deleted in either case.
        if(!savingCallProductsFlag.isThereActions() && !savingCallProductsFlag.isProductCheckedByUser()){
            unCheckProduct(productPos);
        }
        deleteCallCompetitionProduvt(productPos, competitionProductId);
    }

    public void deleteCallCompetitionProduvt(int productPos, Integer competitionProductId){
        CallProduct callProduct = CallProductDAL.getCallProduct(currentCall.CallID, products.get(productPos).ProductID);
        // Without a CallProduct for this call, no competition row can exist, so there is nothing
        // to delete.
        if(callProduct == null){
            return;
        }
        CallCompetitionProduct callCompetitionProduct = getOrCreateCallProductCompetition(callProduct.CallProductID,competitionProductId);
        if(callCompetitionProduct != null) {
            CallProductDAL.deleteCallCompetitionProduct(callCompetitionProduct);
        }
    }

    @Override
    public void saveCompetition(int productPos,String comment, int loyaltyLevelId, Integer competitionProductId) {
        Product product = products.get(productPos);
        // Creates the parent CallProduct if needed, so the competition row always has a
        // CallProduct ID to reference.
        CallProduct callProduct = CallProductDAL.getOrCreateCallProduct(currentCall.CallID, product.ProductID);
        saveCallCompetitionProduct(callProduct.CallProductID,competitionProductId,comment,loyaltyLevelId);
    }

    @Override
    public void deleteAllDataForACallProduct(int productPos) {
        Product product = products.get(productPos);
        CallProduct callProduct = CallProductDAL.getCallProduct(currentCall.CallID, product.ProductID);
        // Competition and presentation rows are removed before the CallProduct they refer to.
        if (callProduct != null) {
            CallProductDAL.deleAllCallCompetitionForAProduct(callProduct.CallProductID);
            CallProductDAL.deleteAllCallPresentationforAProduct(callProduct.CallProductID);
            CallProductDAL.deleteCallproduct(callProduct);
        }
    }


    @Override
    public void checkProdutCheckBox(boolean isAutoCheck, int productPos) {
        productsRecyclerViewAdapter.callProductViewHolder viewHolder = null;
        for (int i = 0; i < 10; i++) {
            viewHolder = (productsRecyclerViewAdapter.callProductViewHolder) recyclerView.findViewHolderForAdapterPosition(productPos);
        }
        // When the row has no bound view holder, the method returns before any CallProduct is
        // created and before any flag is set.
        if (viewHolder == null) {
            return;
        }
        CallProduct callProductResult = CallProductDAL.getOrCreateCallProduct(currentCall.CallID, products.get(productPos).ProductID);
        // DetailingDate is stamped only on the first check, so later checks keep the original
        // time.
        if (callProductResult.DetailingDate == null) {
            callProductResult.DetailingDate = new Date();
            callProductResult.save();
        }
        viewHolder.checkProduct();
        // The flag records whether the check came from an action such as opening a presentation or
        // from the user.
        if (isAutoCheck) {
            savingCallProductsFlagHashMap.get(productPos).productAutoChecked = true;
        } else {
            savingCallProductsFlagHashMap.get(productPos).productCheckedByUser = true;
        }
    }

    public boolean saveCallProducts() {
        return true;
    }

    public List<Integer> getCheckedProductsForDoctor() {
        List<Integer> checked = new ArrayList<>();
        CallProduct cp = null;
        // Queries the database for each product instead of using callProductsHashMap, so saves
        // made after initialize are included. The result lists product positions.
        for (int i = 0; i < this.products.size(); i++) {
            cp = CallProductDAL.getCallProduct(currentCall.CallID, products.get(i).ProductID);
            if(cp != null) {
                checked.add(i);
                Log.i("dasjkdsa", "checked");
            }
        }
        return checked;
    }

    private void initProductsList() {
        // Goes through the overridable getProducts, which selects products by the current call.
        products = getProducts();
        Log.i("snsjk", "" + products.size() + "");
    }

    public interface onChangePagePerProduct {
        void onPageChangedPerProduct();
    }

    public ProductPagerAdapter productPagerAdapter;

    @Override
    public void onCreateOptionsMenu(final Menu menu, MenuInflater inflater) {
        // Outside a call, the menu is left as the activity built it.
        if (inCall) {
            menu.findItem(R.id.itemNext).setVisible(true);
            menu.findItem(R.id.itemBack).setVisible(true);
            menu.findItem(R.id.itemDoctorDetails).setVisible(false);
            menu.findItem(R.id.itemVisitDetails).setVisible(false);
            // The organization details item is hidden only when the activity's "isOrganization"
            // extra equals the string "1".
            if (((String) getActivity().getIntent().getSerializableExtra("isOrganization")).compareTo("1") == 0)
                menu.findItem(R.id.itemOrganizationDetails).setVisible(false);
        }
    }

    private void getArgumentsData() {
        // With no arguments, currentCall stays null and inCall keeps its default of false.
        if (getArguments() == null) {
            return;
        }
        currentCall = (Call) getArguments().getSerializable("Call");
        inCall = getArguments().getBoolean("inCall", false);
    }


    private void initView(View view){
        recyclerView = (RecyclerView) view.findViewById(R.id.parentRecyclerViewer);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.call_product_fragment, container, false);
        // Needed for onCreateOptionsMenu and onPrepareOptionsMenu to be called for this fragment.
        setHasOptionsMenu(true);
        getArgumentsData();
        initView(view);
        currentCall = (Call) getArguments().getSerializable("Call");
        // The host activity is kept as the context used for Toasts, intents and the CallActivity
        // casts.
        context = getActivity();

        return view;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // The superclass method runs only when the fragment is shown during a call.
        if (inCall) {
            super.onPrepareOptionsMenu(menu);
        }
    }
}
