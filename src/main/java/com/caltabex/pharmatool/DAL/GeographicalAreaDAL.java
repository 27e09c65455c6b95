/*
 * Reads the geographical area tree, in which each area points to its parent through FK_ParentID,
 * and supplies lists of areas for selection.
 */
package com.caltabex.pharmatool.DAL;

import com.caltabex.pharmatool.DAL.Objects.GeographicalArea;
import com.caltabex.pharmatool.DAL.Objects.SmartList;

import java.util.ArrayList;

public class GeographicalAreaDAL {
	/**
	 * Collects every descendant of an area: the direct children come first, followed by each
	 * child's descendants in turn. If A has children B and C, and B has a child D, the result for
	 * A is B, C, D. A null ID starts from the top-level areas, which covers the whole tree.
	 */
	public static SmartList<GeographicalArea> getAllSubAreas(Integer ID) {
		ArrayList<GeographicalArea> areasStack = new ArrayList<GeographicalArea>();
		SmartList<GeographicalArea> children = getSubAreas(ID);

		for(GeographicalArea child : children)
			areasStack.addAll(getAllSubAreas(child.GeographicalAreaID));
		
		children.addAll(areasStack);

		return children;
	}

	public static String getGeoAreaName(Integer gGeographicalAreaID) {
		ArrayList<GeographicalArea> list = new ArrayList<GeographicalArea>();
		list = (ArrayList<GeographicalArea>) new GeographicalArea().<GeographicalArea>loadByQuery(
				"GeographicalAreaID = ?", new Object[] { gGeographicalAreaID });
		if (list.size() > 0) {
			return list.get(0).GeographicalAreaName;
		} else
			return "";
	}
	
	public static SmartList<GeographicalArea> getSubAreas(Integer ID) {
		// A null ID needs "is null", because "= ?" never matches NULL in SQL.
		if(ID == null)
			return (SmartList<GeographicalArea>) new GeographicalArea().<GeographicalArea>loadByQuery("FK_ParentID is null", null, "GeographicalAreaName");
		else		
			return (SmartList<GeographicalArea>) new GeographicalArea().<GeographicalArea>loadByQuery("FK_ParentID = ?", new Object[] { ID }, "GeographicalAreaName");
	}
	
	public static SmartList<GeographicalArea> getGeographicalArea() {
		// Puts a pseudo-area with ID -1 named "All" first, ahead of the real names, which are
		// sorted without regard to case.
		SmartList<GeographicalArea> list = new GeographicalArea().loadAll(" GeographicalAreaName COLLATE NOCASE ");
		list.add(0, new GeographicalArea() {
					private static final long serialVersionUID = -547632176662316347L;

					{
						GeographicalAreaID = -1;
						GeographicalAreaCode = "All";
						GeographicalAreaName = "All";
					}
					});
		return list;
}
}
