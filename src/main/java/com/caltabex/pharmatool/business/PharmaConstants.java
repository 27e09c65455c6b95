/*
 * Shared constants: table names, attachment folder names, numeric entity ids and enums that pair
 * each status or type with an integer code. Most enums map a code back to a constant with a static
 * lookup that scans values() and returns a fixed default when no code matches. Unknown codes
 * therefore never throw, but they quietly become that default. The enums that implement
 * EnumUtil.EnumConverter expose their code through convert().
 */
package com.caltabex.pharmatool.business;

import com.caltabex.pharmatool.util.EnumUtil;

import java.io.Serializable;

public class PharmaConstants {


    public static final String ExpensesTable = "Expense";
    /**
     * Both NFATable and EmployeeLeaveTable name the EmployeeLeave table. EmployeeLeaveTable is not
     * final, so it can be reassigned at run time.
     */
    public static final String NFATable = "EmployeeLeave";
    public static String EmployeeLeaveTable = "EmployeeLeave";


    public static final String ExpenseAttahmentFolder = "Expenses";
    public static final String NFAAttahmentFolder = "NonFieldActivities";
    /**
     * Entity type ids 4 to 10; each must stay distinct from the others.
     */
    public static final int Leave_Entity = 4;
    public static final int Activity_Entity = 5;
    public static final int Expense_Entity = 6;
    public static final int EmployeeReqEntityID = 7;
    public static final int CustomerRequestEntity = 8;
    public static final int CustomerCommentEntity = 9;
    public static final int CustomerObjectiveEntity = 10;
    public static String UserAvatarsFolder = "UserAvatars";
    public static String EmplyeeAvatarsFolder = "EmployeeAvatars";
    public static final String GenericAttachmentsFolder = "/Uploads/GenericAttachmentsFolder";
    /**
     * Picture source choices, 1 for camera and 2 for gallery. They are Integer rather than final
     * int, so they compare by value only through equals or unboxing.
     */
    public static Integer CameraOnly = 1;
    public static Integer GalleryOnly = 2;


    /**
     * Outcomes of starting a call, coded 0 to 4.
     */
    public enum StartCallStatues {

        STOP(0),
        WARNGEOCHECKING(1),
        CONTINUE(2),
        SPOTCALL(3),
        NOTAPPROVEDPLAN(4);
        private final int code;

        StartCallStatues(int code) {
            this.code = code;

        }

        public int getCode() {
            return code;
        }
    }

    public enum GeoCheckingCallStatues {

        STOP(0),
        WARN(1),
        CONTINUE(2);


        private final int code;

        GeoCheckingCallStatues(int code) {
            this.code = code;

        }

        public int getCode() {
            return code;
        }
    }

    public enum StatusFilterDay {

        REMAINING(0),
        PLANNED(1),
        VISITED(2);


        private final int code;

        StatusFilterDay(int code) {
            this.code = code;

        }

        /**
         * Returns the constant with the given code. Any other code gives PLANNED, so fromInt(7)
         * returns PLANNED.
         */
        public static StatusFilterDay fromInt(int code) {
            for (StatusFilterDay missionStatusEnum : StatusFilterDay.values()) {
                if (missionStatusEnum.getCode() == code) {
                    return missionStatusEnum;
                }
            }
            return PLANNED;
        }

        public int getCode() {
            return code;
        }
    }

    public enum StatusFilter {
        ALL(0),
        PLANNED(1),
        NOT_PLANNED(2),
        VISITED(3),
        NOT_VISITED(4),
        FULLY_COVERED(5),
        PARTIALLY_COVERED(6),
        Target(7);


        private final int code;

        StatusFilter(int code) {
            this.code = code;

        }

        /**
         * The fallback is PLANNED, not ALL, so fromInt(9) returns PLANNED.
         */
        public static StatusFilter fromInt(int code) {
            for (StatusFilter missionStatusEnum : StatusFilter.values()) {
                if (missionStatusEnum.getCode() == code) {
                    return missionStatusEnum;
                }
            }
            return PLANNED;
        }

        public int getCode() {
            return code;
        }
    }


    /**
     * Has no reverse lookup; convert() returns the code, which is also public.
     */
    public enum MangerCallTypes {
        Normal(0),
        SpotCall(1),
        CoachingCall(2);

        public final int code;

        MangerCallTypes(int code) {
            this.code = code;
        }

        public int convert() {
            return this.code;
        }

    }

    public enum CustomerType {
        /**
         * Doctor has no code. fromCode skips null codes, so every code other than 1 or 2, such as
         * 0, resolves to Doctor.
         */
        Doctor(null),
        Hospital(1),
        Pharmacy(2);

        public final Integer code;

        CustomerType(Integer code) {
            this.code = code;
        }

        public int convert() {
            return this.code;
        }

        public static CustomerType fromCode(int code) {
            for (CustomerType customerType : values()) {
                if (customerType.code != null && customerType.code == code) {
                    return customerType;
                }
            }
            return Doctor;
        }
    }

    /**
     * Rejected and Cancelled use negative codes. The fallback for unknown codes is Pending (0).
     */
    public enum CallStatus {
        Approved(1),
        Cancelled(-2),
        Pending(0),
        Rejected(-1);

        public final int code;

        CallStatus(int code) {
            this.code = code;
        }

        public int convert() {
            return this.code;
        }

        public static CallStatus fromCode(int code) {
            for (CallStatus callStatus : values()) {
                if (callStatus.code == code) {
                    return callStatus;
                }
            }
            return Pending;
        }
    }

    /**
     * Open is 0 and is also the fallback for unknown codes.
     */
    public enum CustomerObjectiveStatus implements EnumUtil.EnumConverter, Serializable {
        Completed(1),
        Cancelled(2),
        Open(0);


        public final int code;

        CustomerObjectiveStatus(int code) {
            this.code = code;
        }

        @Override
        public int convert() {
            return this.code;
        }

        public static CustomerObjectiveStatus fromCode(int code) {
            for (CustomerObjectiveStatus customerObjectiveStatus : values()) {
                if (customerObjectiveStatus.code == code) {
                    return customerObjectiveStatus;
                }
            }
            return Open;
        }
    }

    /**
     * Code 0 maps to Draft, but an unknown code such as 5 falls back to Pending (1), not Draft.
     */
    public enum CustomerFieldStatus implements EnumUtil.EnumConverter, Serializable {
        Approved(2),
        Cancelled(4),
        Rejected(3),
        Pending(1),
        Draft(0);


        public final int code;

        CustomerFieldStatus(int code) {
            this.code = code;
        }

        @Override
        public int convert() {
            return this.code;
        }

        public static CustomerFieldStatus fromCode(int code) {
            for (CustomerFieldStatus customerFieldStatus : values()) {
                if (customerFieldStatus.code == code) {
                    return customerFieldStatus;
                }
            }
            return Pending;
        }
    }


    /**
     * Cancelled is 1 here, unlike CustomerFieldStatus, where it is 4. Unknown codes fall back to
     * Pending (0).
     */
    public enum EmployeeReqStatus implements EnumUtil.EnumConverter, Serializable {
        Approved(2),
        Cancelled(1),
        Rejected(3),
        Pending(0);


        public final int code;

        EmployeeReqStatus(int code) {
            this.code = code;
        }

        @Override
        public int convert() {
            return this.code;
        }

        public static EmployeeReqStatus fromCode(int code) {
            for (EmployeeReqStatus localReqStatus : values()) {
                if (localReqStatus.code == code) {
                    return localReqStatus;
                }
            }
            return Pending;
        }
    }

    /**
     * Submitted is 1 and Approved is 2. Unknown codes fall back to Draft.
     */
    public enum CallPlanStatus implements EnumUtil.EnumConverter, Serializable {
        Approved(2),
        Draft(0),
        Rejected(3),
        Submitted(1);

        public final int code;

        CallPlanStatus(int code) {
            this.code = code;
        }

        @Override
        public int convert() {
            return this.code;
        }

        public static CallPlanStatus fromCode(int code) {
            for (CallPlanStatus callPlanStatus : values()) {
                if (callPlanStatus.code == code) {
                    return callPlanStatus;
                }
            }
            return Draft;
        }
    }

    /**
     * Codes start at 1. An unknown code, including 0, falls back to Text.
     */
    public enum SurveyQuestionTypes {
        Text(1),
        MultiChoice(2),
        SingleChoice(3),
        Numeric(4);

        public final int code;

        SurveyQuestionTypes(int code) {
            this.code = code;
        }

        public static SurveyQuestionTypes fromCode(int code) {
            for (SurveyQuestionTypes surveyQuestionTypes : values()) {
                if (surveyQuestionTypes.code == code) {
                    return surveyQuestionTypes;
                }
            }
            return Text;
        }
    }
}
