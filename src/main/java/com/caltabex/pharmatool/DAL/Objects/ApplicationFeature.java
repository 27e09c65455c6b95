/*
 * Maps one application feature row to its columns through @DBName, with ApplicationFeatureId as
 * the @PK key, and lists the known features with their integer codes in FeatureType.
 */
package com.caltabex.pharmatool.DAL.Objects;

public class ApplicationFeature extends EntObject{
	
	@DBName(dbname="ApplicationFeatureId")
	@PK
	public Integer ApplicationFeatureId;
	@DBName(dbname="ApplicationFeatureName")
	public String ApplicationFeatureName;
	@DBName(dbname="ApplicationFeatureDescription")
	public String ApplicationFeatureDescription;
	@DBName(dbname="EnableSwitchOnOff")
	public Boolean EnableSwitchOnOff;
	@DBName(dbname="TurnedOn")
	public Boolean TurnedOn;
	public enum FeatureType{
		CLM(1),
		CoProm(2),
		Replan(4),
		
		TransOnLot(3),
		
		SocialStyleFilter(9),
		AllowLogOldCalls(10);
		
		public int code;
		
		FeatureType(int code){
			this.code = code;
		}
		/**
		 * Scans values() in turn and returns null when no constant has the code, as for 5. It is
		 * an instance method, so a caller needs some constant to call it on.
		 */
		public FeatureType fromCode(int code){
			for(FeatureType t : values()){
				if(t.code == code) return t;
			}
			return null;
		}
	}
}
