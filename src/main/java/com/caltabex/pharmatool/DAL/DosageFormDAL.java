/*
 * Looks up dosage forms, lots and promotional materials through their entity objects. The
 * product-based lists bind the product ID and sort by form name. The single-item lookups write the
 * ID into the where text and take the first match.
 */
package com.caltabex.pharmatool.DAL;

import com.caltabex.pharmatool.DAL.Objects.DosageForm;
import com.caltabex.pharmatool.DAL.Objects.DosageFormLot;
import com.caltabex.pharmatool.DAL.Objects.PromotionalMaterial;

import java.util.List;

public class DosageFormDAL{



	/**
	 * Only active forms of the product that are not samples (Sample = 0) are returned.
	 */
	public static List<DosageForm> getActiveDosageFormsByProductId(Integer productId) {
		DosageForm dosageForms = new DosageForm ();
		return dosageForms.loadByQuery(" FK_ProductId = ? AND IsActive = 1 AND Sample = 0", new Object[] { productId},"DosageFormName",null);
	}

	public static List<DosageForm> getSampleActiveDosageFormsByProductId(Integer productId) {
		DosageForm dosageForms = new DosageForm ();
		// The sample counterpart: active forms with Sample = 1.
		return dosageForms.loadByQuery(" FK_ProductId = ? AND IsActive = 1 AND Sample = 1", new Object[] { productId},"DosageFormName",null);

	}

	public static PromotionalMaterial promotionalMaterial(Integer materialID) {
		PromotionalMaterial promoMaterials=new PromotionalMaterial();
		// The material ID is concatenated into the where text, and the first matching row is cast
		// to PromotionalMaterial.
		return (PromotionalMaterial) promoMaterials.loadByQuery("PromotionalMaterialID" + " = "+ materialID  ).first() ;
	}

	public static String dosageForm(Integer dosageFormID) {
		DosageForm dosForms=new DosageForm();
		// Returns only the name of the first matching form, not the form object.
		return ((DosageForm) dosForms.loadByQuery("DosageFormId" + " = "+ dosageFormID  ).first()).DosageFormName;
	}

	public static DosageFormLot dosageFormLot(Integer dosageFormLotID) {
		DosageFormLot dosForms_lot=new DosageFormLot();
		return (DosageFormLot) dosForms_lot.loadByQuery(" " + "DosageFormLOTId" + " = "+dosageFormLotID+ "").first() ;
	}



}
