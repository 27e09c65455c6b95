/*
 * Binds each product of a call to a card where the user checks the product, picks a prescription
 * level, types feedback, and opens lists of presentations and competition products. Every
 * collection shares the adapter position as its index: products, images, saved call products,
 * saving flags, presentations and competitions. The maps passed in must therefore line up with the
 * products list. On bind, the stored row is read again through CallProductDAL and the card is
 * restored or reset. Edits go through saveFeedback; when it reports success, the host fragment is
 * told to check the product and the per-position saving flags are set. Unchecking asks for
 * confirmation, then clears the card, sets a flag and asks the host to delete the product's stored
 * data.
 */
package com.caltabex.pharmatool.callProducts;

import android.app.AlertDialog;
import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.caltabex.pharmatool.DAL.CallProductDAL;
import com.caltabex.pharmatool.DAL.LoyaltyLevelDAL;
import com.caltabex.pharmatool.DAL.Objects.Call;
import com.caltabex.pharmatool.DAL.Objects.CallCompetitionProduct;
import com.caltabex.pharmatool.DAL.Objects.CallProduct;
import com.caltabex.pharmatool.DAL.Objects.CallProductPresentation;
import com.caltabex.pharmatool.DAL.Objects.LoyaltyLevel;
import com.caltabex.pharmatool.DAL.Objects.Product;
import com.caltabex.pharmatool.DAL.Objects.ProductPresentation;
import com.caltabex.pharmatool.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class productsRecyclerViewAdapter extends  RecyclerView.Adapter<productsRecyclerViewAdapter.callProductViewHolder>{
   Context context;
   private final ArrayList<Product> products;
   /**
    * Saved call products keyed by adapter position. Each bind replaces or removes the entry from
    * the database, so a bound position always reflects the latest stored row.
    */
   private final HashMap<Integer,CallProduct> callProducts;
   /**
    * For each product position, the competition entries already saved for this call, keyed by an
    * integer. The map for a position is handed to that product's competition child adapter.
    */
   HashMap<Integer,HashMap<Integer,CallCompetitionProduct>> oldCallProductCompetitionsHash;

    /**
     * Stores the caller's maps, lists and image array as given. Entries this adapter puts into
     * callProducts or changes in savingFlags are seen by the caller through the same objects.
     */
    public productsRecyclerViewAdapter(Context context, productsEvents hostedFragment, ArrayList<Product> products, HashMap<Integer, CallProduct> callProducts,  HashMap<Integer,HashMap<Integer,CallProductPresentation>> oldCallProductPresentationsHash, HashMap<Integer,HashMap<Integer,CallCompetitionProduct>> oldCallProductCompetitionsHash,  Call currentCall, HashMap<Integer,SavingCallProductsFlag> savingFlags, HashMap<Integer, List<ProductPresentation>> allProductPresentationsHash, HashMap<Integer, List<CompetitionViewModel>> allProductCompetitionsHash, FragmentManager fragmentManager, Bitmap[] productsImages) {
        this.context = context;
        this.hostedFragment=hostedFragment;
        this.products = products;
        this.callProducts = callProducts;
        this.currentCall=currentCall;
        this.fragmentManager=fragmentManager;
        this.allProductPresentationsHash=allProductPresentationsHash;
        this.allProductCompetitionsHash=allProductCompetitionsHash;
        this.savingFlags=savingFlags;
        this.oldCallProductCompetitionsHash=oldCallProductCompetitionsHash;
        this.oldCallProductPresentationsHash=oldCallProductPresentationsHash;
        this.productsImages=productsImages;
    }


    productsRecyclerViewAdapter adapter;
    Bitmap[] productsImages;
    public HashMap<Integer,List<Integer>> allCheckedProductsForAllDoctors;
    /**
     * Per-position flags recording how a product was checked, whether it has a comment or level,
     * and whether the user unchecked it. Code that reads savingFlags.get(position) expects an
     * entry for every position the user can touch.
     */
    public HashMap<Integer,SavingCallProductsFlag> savingFlags;
    /**
     * For each product position, the presentations already saved for this call, given to the
     * presentation child adapter in setPresAdapter.
     */
    HashMap<Integer, HashMap<Integer,CallProductPresentation>> oldCallProductPresentationsHash;
    HashMap<Integer, List<CompetitionViewModel>> allProductCompetitionsHash;
    HashMap<Integer, List<ProductPresentation>> allProductPresentationsHash;
    Call currentCall;
    productsEvents hostedFragment;
    FragmentManager fragmentManager;

    /**
     * Holds one product card. Listeners that do not depend on bound data are wired once here and
     * read getAdapterPosition() when they fire, so they follow the holder when it is recycled.
     * Data-dependent state is set in onBindViewHolder.
     */
    public class callProductViewHolder extends  RecyclerView.ViewHolder implements View.OnClickListener{
          public ImageView productImage;
          public TextView productName;
          public EditText feedBackCommentEditText;
          public Spinner feedBackSpinner;
          public TextView noPresentations;
          public CardView cardView;
          public RecyclerView childRecyclerViewForPresentation;public RecyclerView childRecyclerViewForCompettion;
          public RelativeLayout competitionContainner;public LinearLayout detailsContatinner;
          public ViewGroup listViewContainner;
          public ImageView productCheckBoxImageNotChecked;
          public RelativeLayout productCheckingContatniner;
          public TextView moreTextView;
          public ImageView productCheckBoxImageChecked;


          /**
           * Looks up every child view first, because the init methods below use these fields.
           */
          public callProductViewHolder(View itemView) {
            super(itemView);
            productImage = itemView.findViewById(R.id.ProductImage);
             productName = itemView.findViewById(R.id.productTitle);
             feedBackCommentEditText=itemView.findViewById(R.id.feedBackComment);
             feedBackSpinner=itemView.findViewById(R.id.feeedBackSpinner);
             noPresentations=(TextView)itemView.findViewById(R.id.productNoPresentationTextView);
             cardView= itemView.findViewById(R.id.cardView);
              childRecyclerViewForPresentation=itemView.findViewById(R.id.childRecyclerViewForPresentation);
              childRecyclerViewForCompettion=itemView.findViewById(R.id.childRecyclerViewForCompettion);
              competitionContainner=itemView.findViewById(R.id.competitionContainner);
              moreTextView=itemView.findViewById(R.id.moreTextView);
              detailsContatinner=itemView.findViewById(R.id.detailsContatinner);
              productCheckBoxImageChecked=itemView.findViewById(R.id.productCheckBoxImageChecked);
              productCheckBoxImageNotChecked=itemView.findViewById(R.id.productCheckBoxImageNotChecked);
              productCheckingContatniner=itemView.findViewById(R.id.productContainerChecking);
              listViewContainner=itemView.findViewById(R.id.listViewContainner);
              // At construction the holder is not bound, so getAdapterPosition() returns
              // NO_POSITION (-1). The spinner's initSpinner does not read its argument.
              initProductCheckBox();initSpinner(getAdapterPosition());
              initChildRecyclerViewForPresetation();
              initChildRecyclerViewForCompetition();
              initViewMoreTextView();
              // The listener fires both when the comment gains focus and when it loses it, and it
              // saves the comment each time. Only a true result from saveFeedback checks the
              // product in the host and marks that a comment exists.
              feedBackCommentEditText.setOnFocusChangeListener((view, b) -> {
                  int position=getAdapterPosition();
                  if( saveFeedback(feedBackSpinner, false, position, feedBackCommentEditText, false)){
                      hostedFragment.checkProdutCheckBox(false, position);
                      savingFlags.get(position).hasFeedBackComment=true;
                  }
              });
          }

          /**
           * Loads the levels for each holder and inserts a placeholder level at index 0. Index 0
           * stands for "no level" across the adapter: saveFeedback detects it by its name, and
           * setSpinner adds 1 to skip it.
           */
          private void initSpinner(final int position) {
              List<LoyaltyLevel> loyalty_Levels_Spinner_Objects_List = LoyaltyLevelDAL.getAllLoyaltyLevels();
              LoyaltyLevel temp = new LoyaltyLevel();temp.LoyaltyLevelName = "Select Prescription Level";
              loyalty_Levels_Spinner_Objects_List.add(0, temp);
              ArrayAdapter<LoyaltyLevel> spinnerArrayAdapter = new ArrayAdapter<LoyaltyLevel>(context, android.R.layout.simple_spinner_dropdown_item, loyalty_Levels_Spinner_Objects_List);
              spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
              feedBackSpinner.setAdapter(spinnerArrayAdapter);
          }

          /**
           * The checked state lives only in which of the two images is visible; isProductChecked
           * reads it back from that visibility.
           */
          public void checkProduct(){
              productCheckBoxImageChecked.setVisibility(View.VISIBLE);
              productCheckBoxImageNotChecked.setVisibility(View.GONE);
          }

          public void unCheckProduct(){
              productCheckBoxImageChecked.setVisibility(View.GONE);
              productCheckBoxImageNotChecked.setVisibility(View.VISIBLE);
          }

            public boolean isProductChecked(){
                return productCheckBoxImageChecked.getVisibility()==View.VISIBLE;
            }

          /**
           * Same click flow as initProductCheckBox, except that the state is tested by whether the
           * checked image is GONE.
           */
          private void initProductCheckBoxImage(){
              productCheckingContatniner.setOnClickListener(new View.OnClickListener() {
                  @Override
                  public void onClick(View view) {
                        SavingCallProductsFlag savingCallProductsFlag=savingFlags.get(getAdapterPosition());
                        int productPosition = getAdapterPosition();
                      if(productCheckBoxImageChecked.getVisibility() == View.GONE) {
                          //then product is checked
                          hostedFragment.checkProdutCheckBox(false, productPosition);
                          saveFeedback(feedBackSpinner, false, productPosition, feedBackCommentEditText, true);
                      }else{
                          //then product is unchecked
                          AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
                          alertDialogBuilder.setTitle("Warning");
                          alertDialogBuilder
                                  .setMessage("By unchecking this product, you will lose any done actions on this product, Would you like to proceed ?")
                                  .setPositiveButton("yes", new DialogInterface.OnClickListener() {
                                      @Override
                                      public void onClick(DialogInterface dialog, int which) {
                                          //we need to uncheck the product (which means any actions done on the product will be lost)
                                          unCheckProduct();
                                          clearEveryThingAsUserUncheckedTheProduct(productPosition);
                                          savingFlags.get(productPosition).productUnCheckedByUser=true;
                                          hostedFragment.deleteAllDataForACallProduct(productPosition);
                                      }
                                  }).setNegativeButton("No", null).show();
                      }
                  }
              });
          }

          /**
           * Toggles the product on a click of the checking container. Checking happens at once;
           * unchecking needs confirmation because it deletes data.
           */
          private void initProductCheckBox() {
            productCheckingContatniner.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SavingCallProductsFlag savingCallProductsFlag=savingFlags.get(getAdapterPosition());
                    int productPosition = getAdapterPosition();
                    // The host is told first. saveFeedback then runs with fromCheckBoxClick true,
                    // so a row is created even when there is no comment and no real level.
                    if(  !  isProductChecked()) {
                            //then product is checked
                        hostedFragment.checkProdutCheckBox(false, productPosition);
                        saveFeedback(feedBackSpinner, false, productPosition, feedBackCommentEditText, true);
                    }else{
                        //then product is unchecked
                        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
                        alertDialogBuilder.setTitle("Warning");
                        alertDialogBuilder
                            .setMessage("By unchecking this product, you will lose any done actions on this product, Would you like to proceed?")
                            .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    //we need to uncheck the product (which means any actions done on the product will be lost)
                                    unCheckProduct();
                                    clearEveryThingAsUserUncheckedTheProduct(productPosition);
                                    savingFlags.get(productPosition).productUnCheckedByUser=true;
                                    hostedFragment.deleteAllDataForACallProduct(productPosition);
                                }
                            }).setNegativeButton("No", null).show();
                    }
                }
            });
          }
          /**
           * Toggles the competition section. The label always names the action the next tap will
           * take.
           */
          public void initViewMoreTextView(){
              moreTextView.setOnClickListener(new View.OnClickListener() {
                  @Override
                  public void onClick(View view) {
                      if(competitionContainner.getVisibility()==View.VISIBLE){
                          competitionContainner.setVisibility(View.GONE);
                          moreTextView.setText("View More");
                      }
                      else{
                          competitionContainner.setVisibility(View.VISIBLE);
                          moreTextView.setText("View Less");
                      }
                  }
              });
          }
            /**
             * Expects a non-null presentations list for the position. An empty list hides the
             * container and leaves any earlier child adapter in place. Otherwise a new child
             * adapter is built on each bind, using this position's saved presentations.
             */
            public void setPresAdapter(int position, callProductViewHolder productViewHolder){
                List<ProductPresentation> productPresentations=allProductPresentationsHash.get(position);
                //if size is zero, then this product has no presentations
                if(productPresentations.size()==0){
                    productViewHolder.listViewContainner.setVisibility(View.GONE);
                }else{
                    productViewHolder.listViewContainner.setVisibility(View.VISIBLE);
                    HashMap<Integer, CallProductPresentation> oldCallProductPresentations=oldCallProductPresentationsHash.get(position);
                    ChildRecyclerViewForPresentationAdapter presentationAdapter=new ChildRecyclerViewForPresentationAdapter(context, oldCallProductPresentations, productPresentations, hostedFragment, position);
                     childRecyclerViewForPresentation.setAdapter(presentationAdapter);
                }
            }


          /**
           * Sets up a horizontal list that uses the adapter-wide pool, so presentation item views
           * can be reused across product cards. Prefetch is off, the size is fixed and up to 20
           * offscreen item views are cached.
           */
          public void initChildRecyclerViewForPresetation(){
              RecyclerView.LayoutManager layoutManager=   new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false);
              layoutManager.setItemPrefetchEnabled(false);
              childRecyclerViewForPresentation.setRecycledViewPool(pool);
              childRecyclerViewForPresentation.setHasFixedSize(true);
              childRecyclerViewForPresentation.setLayoutManager(layoutManager);
              childRecyclerViewForPresentation.setItemViewCacheSize(20);
              childRecyclerViewForPresentation.setDrawingCacheEnabled(true);
              childRecyclerViewForPresentation.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
          }

         /**
          * Builds a new competition child adapter on each bind from this position's competitions
          * and its saved entries. The saved map may be null when the position has none.
          */
         public void setCompetitionAdapter(int productPosition, List<CompetitionViewModel> productCompetitions, productsEvents hostedFragment, callProductViewHolder productViewHolder){
              HashMap<Integer,CallCompetitionProduct> oldCallCompetitionProduct=oldCallProductCompetitionsHash.get(productPosition);
              ChildRecyclerViewrForCompetionAdapter competetionAdapter=new ChildRecyclerViewrForCompetionAdapter(context,oldCallCompetitionProduct,productCompetitions, productPosition, hostedFragment);
              childRecyclerViewForCompettion.setAdapter(competetionAdapter);
          }

         /**
          * Sets up a vertical competition list with its own view pool, unlike the presentation
          * list.
          */
         public void initChildRecyclerViewForCompetition(){
              RecyclerView.LayoutManager layoutManager=   new LinearLayoutManager(context, RecyclerView.VERTICAL, false);
              layoutManager.setItemPrefetchEnabled(false);
              childRecyclerViewForCompettion.setHasFixedSize(true);
              childRecyclerViewForCompettion.setLayoutManager(layoutManager);
              childRecyclerViewForCompettion.setItemViewCacheSize(20);
              childRecyclerViewForCompettion.setDrawingCacheEnabled(true);
              childRecyclerViewForCompettion.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);

          }

          /**
           * Resets the level to the placeholder and empties the comment. Child rows are reset only
           * through holders that are currently laid out; off-screen rows have no holder, so they
           * are not reached here.
           */
          public void clearEveryThingAsUserUncheckedTheProduct(int productPosition){
              feedBackSpinner.setSelection(0);feedBackCommentEditText.setText("");
                for(int i=0; i< allProductPresentationsHash.get(productPosition).size(); i++ ){
                    // findViewHolderForAdapterPosition returns null for rows that are not laid
                    // out. Each presentation row has its own try, so a missing holder skips only
                    // that row.
                    try{
                        ChildRecyclerViewForPresentationAdapter.child_RV_ForPresentationHolder holder=(ChildRecyclerViewForPresentationAdapter.child_RV_ForPresentationHolder)childRecyclerViewForPresentation.findViewHolderForAdapterPosition(i);
                        holder.presOpenedIcon.setVisibility(View.GONE);
                    }catch (Exception e){}
                }
                // A single try wraps the whole competition loop, so the first missing holder or a
                // null list ends the loop.
                try{
                    for(int i=0; i< allProductCompetitionsHash.get(productPosition).size(); i++ ){
                        ChildRecyclerViewrForCompetionAdapter.CompetitionHolder holder=(ChildRecyclerViewrForCompetionAdapter.CompetitionHolder)childRecyclerViewForCompettion.findViewHolderForAdapterPosition(i);
                        holder.clearEveryThing();
                    }
                }catch (Exception e){}

          }


         @Override
         public void onClick(View view) {
            // Shows a short toast with the holder's position. This runs only if the holder is
            // registered as a click listener on a view.
            Toast.makeText(context, "sadasda"+ getAdapterPosition(), Toast.LENGTH_SHORT).show();
          }
      }

    /**
     * Ticks the box. A user action sets productCheckedByUser; otherwise productAutoChecked is set
     * to true. The position must have a saving flag.
     */
    public void checkProdutCheckBox(CheckBox checkBox, boolean fromButtonIcon, int position){
        checkBox.setChecked(true);
        if(!fromButtonIcon)savingFlags.get(position).productCheckedByUser =true;
        else savingFlags.get(position).productAutoChecked =fromButtonIcon;
    }

    /**
     * Does the same as checkProdutCheckBox for the image-based check mark: making the image
     * visible marks the product as checked.
     */
    public void checkProdutCheckBoxImage(ImageView checkBox, boolean fromButtonIcon, int position){
        checkBox.setVisibility(View.VISIBLE);
        if(!fromButtonIcon)savingFlags.get(position).productCheckedByUser =true;
        else savingFlags.get(position).productAutoChecked =fromButtonIcon;
    }

    /**
     * View pool shared by every card's presentation list. Field initializers run before the
     * constructor body, so the pool exists before any holder is created.
     */
    RecyclerView.RecycledViewPool pool=new RecyclerView.RecycledViewPool();
    @Override
    public callProductViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater parentInflater =LayoutInflater.from(context);
        // Inflated against the parent without attaching, so the item's root layout parameters
        // from XML are applied.
        View itemView=parentInflater.inflate(R.layout.recycle_item_product, parent, false);
        // Holder listeners and both child lists are configured inside the holder constructor, so
        // each inflated card is ready before its first bind.
        callProductViewHolder viewHolder=new callProductViewHolder(itemView);
        return viewHolder;
     }
     @Override
     public void onBindViewHolder(final callProductViewHolder holder, final int position) {
            // Binding is by position, so products, productsImages, callProducts and the
            // per-position maps must all use the same index. A null image leaves whatever bitmap
            // the recycled view already shows.
            Product product = products.get(position);
            if(productsImages[position]!=null)
                holder.productImage.setImageBitmap(productsImages[position]);
            holder.productName.setText(product.ProductName);
           Log.i("callproductssiz",""+callProducts.size());
           // Saved feedback is restored only when a call product exists for this position;
           // otherwise the comment, level and check mark are reset. The saved row is read again,
           // as it may have been made or removed during this visit.
           CallProduct saved = CallProductDAL.getCallProduct(currentCall.CallID, product.ProductID);
           if (saved != null) callProducts.put(position, saved); else callProducts.remove(position);
           if (callProducts.get(position) != null) {
            holder.feedBackCommentEditText.setText(callProducts.get(position).Feedback);
             // Resetting to index 0 first means a row with no real level shows the placeholder
             // rather than the level from the holder's previous product.
             holder.feedBackSpinner.setSelection(0);
             setSpinner(holder.feedBackSpinner,position);
             holder.checkProduct();
             // A restored row notifies the host the same way a user check does, so the host's
             // state matches the visible check mark.
             hostedFragment.checkProdutCheckBox(false, position);
            } else {
             holder.feedBackCommentEditText.setText("");
             holder.feedBackSpinner.setSelection(0);
             holder.unCheckProduct();
            }
           // Presentations are rebound on every bind, because the holder may have shown another
           // product before.
           holder.setPresAdapter(position,holder);
           List<CompetitionViewModel> productCompetitions = allProductCompetitionsHash.get(position);
           // With no competitions the "more" toggle is hidden; it is made visible again when a
           // recycled holder is bound to a product that has them.
           if(productCompetitions == null || productCompetitions.size()==0){
              holder.moreTextView.setVisibility(View.GONE);
           }else{
                 holder.moreTextView.setVisibility(View.VISIBLE);
                 holder.setCompetitionAdapter(position, productCompetitions, hostedFragment, holder);
           }

          // The listener is replaced on each bind so it captures this position and opens the
          // details dialog for the current product.
          holder.detailsContatinner.setOnClickListener(new View.OnClickListener() {
              @Override
              public void onClick(View v) {
                  ProductDetailsDialogFragment productDetailsDialogFragment = new ProductDetailsDialogFragment(products.get(position));productDetailsDialogFragment.show(fragmentManager, null);
              }
          });

         // The listener is replaced on each bind so it uses this holder and position. Choosing the
         // placeholder still calls saveFeedback, which may save the comment without a level.
         holder.feedBackSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
             @Override
             public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                 if( saveFeedback(holder.feedBackSpinner, false, position, holder.feedBackCommentEditText, false)){
                      hostedFragment.checkProdutCheckBox(false, position);
                     // The level flag is set only when saveFeedback returns true and a real
                     // level, not the placeholder at index 0, is selected.
                     if(holder.feedBackSpinner.getSelectedItemPosition()!=0)
                         savingFlags.get(position).hasFeedBackLoyaltyLevel=true;
                 }
             }

             @Override
             public void onNothingSelected(AdapterView<?> adapterView) {
             }
         });
  }
    @Override
    public int getItemCount() {
    // The item count comes from products alone, so every other per-position collection needs an
    // entry for each index below this count.
    return products.size();
   }
    /**
     * Saves the card's comment and level for the product at productPosition and returns whether
     * the caller should treat the product as newly saved. The EditText passed as loyaltyLevelName
     * supplies the comment text. When a real level is selected, the result is whatever save()
     * reports. With the placeholder selected, a new row is created only on a checkbox click or
     * with a non-empty comment, and that case returns true. When a row already exists, the method
     * returns false, so callers do not set flags through this path.
     */
    public boolean saveFeedback(Spinner spinner, boolean autoSave, int productPosition, EditText loyaltyLevelName, boolean fromCheckBoxClick){
      boolean savedSuccessFuly=false;
            CallProduct callProduct=new CallProduct();
            String callServerId = currentCall.CallID;
            Product product = products.get(productPosition);
            String feedBackComment = loyaltyLevelName.getText().toString();
            LoyaltyLevel loyaltyLevel=(LoyaltyLevel) spinner.getSelectedItem();
           // The placeholder is recognised because its name contains "Select", so any real level
           // whose name contains that text is also treated as "no level".
           if(!loyaltyLevel.LoyaltyLevelName.contains("Select")){ int productLoyaltyLevelId=loyaltyLevel.LoyaltyLevelId; callProduct=CallProductDAL.updateOrCreateCallProduct(currentCall.CallID,product.ProductID,feedBackComment,productLoyaltyLevelId);
              savedSuccessFuly=callProduct.save();
          }else{
              // With no level chosen, the existing row decides the outcome. -1 is passed as the
              // level id in every write below.
              callProduct=CallProductDAL.getCallProduct(currentCall.CallID,product.ProductID);
              if(callProduct==null){
                  //then it is first time to insert
                  if(fromCheckBoxClick || !feedBackComment.isEmpty()){
                      callProduct=CallProductDAL.updateOrCreateCallProduct(currentCall.CallID,product.ProductID,feedBackComment,-1);
                      callProduct.save();
                      savedSuccessFuly=true;
                  }else savedSuccessFuly=false;
              }else {
                  // An existing row that still holds a level is rewritten with -1, so moving back
                  // to the placeholder drops the saved level.
                  if(callProduct.FKLoyaltyLevelID!=null){
                      callProduct=CallProductDAL.updateOrCreateCallProduct(currentCall.CallID,product.ProductID,feedBackComment,-1);
                      callProduct.save();}
                  // This test reads the row as it stands after the previous step. Example: a
                  // stored Feedback of "abc" with the comment now cleared makes the condition
                  // true, so the row is rewritten with an empty comment.
                  if(!feedBackComment.isEmpty() || callProduct.Feedback == null || !callProduct.Feedback.isEmpty()){
                      callProduct=CallProductDAL.updateOrCreateCallProduct(currentCall.CallID,product.ProductID,feedBackComment,-1);
                      callProduct.save();
                      savedSuccessFuly=false;
                  }
                  else savedSuccessFuly=false;
              }
          }

    return savedSuccessFuly;
   }
    /**
     * Selects the spinner entry matching the saved level of the row at this position. The list
     * read here has no placeholder, so match index k maps to spinner index k+1; for example, a
     * match at k = 2 selects item 3. Nothing is selected unless the row flags its level as real,
     * and a missing row or no match leaves the current selection.
     */
    private void setSpinner(Spinner spinner,int position) {
    List<LoyaltyLevel> loyaltyLevelsList = LoyaltyLevelDAL.getAllLoyaltyLevels();
    CallProduct _callProduct=callProducts.get(position);
    if( _callProduct==null)return;
    for(int k=0;k<loyaltyLevelsList.size();k++){
        LoyaltyLevel _loyaltyLevel=loyaltyLevelsList.get(k);
        if(_loyaltyLevel!= null && _loyaltyLevel.LoyaltyLevelId!=null && _loyaltyLevel.LoyaltyLevelId.equals(_callProduct.FKLoyaltyLevelID) && _callProduct.FK_LoyaltyLevelIDIsReal){
            spinner.setSelection(k+1);
            break;
        }
    }
   }

    /**
     * Builds the spinner's level list with the placeholder at index 0, like the holder's
     * initSpinner, then applies the saved level for the position through setSpinner.
     */
    private void initSpinner(Spinner spinner, int position) {
    List<LoyaltyLevel> loyalty_Levels_Spinner_Objects_List = LoyaltyLevelDAL.getAllLoyaltyLevels();
    LoyaltyLevel temp = new LoyaltyLevel();
    temp.LoyaltyLevelName = "Select Prescription Level";
    loyalty_Levels_Spinner_Objects_List.add(0, temp);
    ArrayAdapter<LoyaltyLevel> spinnerArrayAdapter = new ArrayAdapter<LoyaltyLevel>(context, android.R.layout.simple_spinner_dropdown_item, loyalty_Levels_Spinner_Objects_List);
    spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    spinner.setAdapter(spinnerArrayAdapter);
    setSpinner(spinner, position);
   }

      /**
       * Reports whether the saving flags for the position record any action, as decided by
       * SavingCallProductsFlag.isThereActions(). The position must have a flag entry.
       */
      public boolean isThereActionPerProduct(int productPosition){
        SavingCallProductsFlag savingCallProductsFlag=savingFlags.get(productPosition);
        if(savingFlags.get(productPosition).isThereActions()) return true; else return false;
      }
}
