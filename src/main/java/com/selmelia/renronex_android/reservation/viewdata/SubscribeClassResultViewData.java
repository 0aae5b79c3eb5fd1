/*
 * Row model for one reserve or cancel result in the result dialog. The session type and points are
 * passed in beside the ClassResultData and decide whether point amounts appear. Success chooses
 * the text, color and gravity, and a failure shows the server's custom message.
 */
package com.selmelia.renronex_android.reservation.viewdata;

import android.content.Context;
import android.view.Gravity;

import com.selmelia.renronex_android.R;
import com.selmelia.renronex_android.reservation.ContractInfoSingleton;
import com.selmelia.renronex_android.utils.CalendarUtils;
import com.selmelia.renronex_android.utils.RenroNexUtils;
import com.obleno.MobileApi;
import com.obleno.common.data.ClassResultData;

public class SubscribeClassResultViewData extends SubscribeClassViewData {
    private ClassResultData classResultData;
    private int sessionType;
    private double points;

    /**
     * Item type 1 and view type 4 set these rows apart from the selection rows.
     */
    public SubscribeClassResultViewData(ClassResultData classResultData, int sessionType , double points) {
        mItemType = 1;
        mViewType = 4;
        setClassResultData(classResultData);
        setSessionType(sessionType);
        setPoints(points);
    }


    public ClassResultData getClassResultData() {
        return classResultData;
    }

    public void setClassResultData(ClassResultData classResultData) {
        this.classResultData = classResultData;
    }

    public int getSessionType(){
        return sessionType;
    }

    public void setSessionType(int sessionType){
        this.sessionType=sessionType;
    }

    public double getPoints(){
        return points;
    }

    public void setPoints(double p){
        this.points=p;
    }

    // task 32: reserve
    public boolean isInviteFriendEnable(int taskId){
        // False for any non-reserve task or failed result, so the invite info is read only for
        // successful reservations.
        return (MobileApi.TASK_SESSION_RESERVE == taskId && getClassResultData().isSuccess()) ? getClassResultData().getMGMInviteInfo().isCanShow() : false ;
    }

    public String getInviteFriendText(Context context){
        return context.getString(R.string.invite_friend);
    }

    public int getResultColor() {
        return (getClassResultData().isSuccess() ? R.color.gray_61 : R.color.result_red);
    }

    /**
     * A successful reserve gives the points-spent text, and success on any other task gives the
     * points-returned text. Each appears only when isDisplayPoints is true and is otherwise empty.
     * A failure gives the custom message whatever the task. For example, a successful reserve
     * costing 2.0 points fills the cost string with convertPointsToString(2.0).
     */
    public String getResultText(Context context,int taskID) {
        String result = "";
        if (getClassResultData().isSuccess()){
            if(MobileApi.TASK_SESSION_RESERVE==taskID) {
                if(isDisplayPoints()) {
                    result = context.getString(R.string.subscribe_class_result_of_points_cost, RenroNexUtils.convertPointsToString(getPoints()));
                }
            } else {
                if (isDisplayPoints()) {
                    result = context.getString(R.string.subscribe_class_result_of_points_cost_return, RenroNexUtils.convertPointsToString(getPoints()));
                }
            }
        } else {
            result = getClassResultData().getCustomMsg();
        }
        return result;
    }

    /**
     * Asks ContractInfoSingleton whether points are counted for the session type given at
     * construction.
     */
    public boolean isDisplayPoints() {
        return ContractInfoSingleton.getSingleton().isCalculatePointsBySessionType(sessionType);
    }

    /**
     * Successful rows align right and failed rows align left.
     */
    public int getResultGravity(){
        return getClassResultData().isSuccess() ? Gravity.RIGHT : Gravity.LEFT;
    }

    /**
     * Always 0, unlike the selection rows, whose special type depends on status.
     */
    @Override
    public int getSpecialType() {
        return 0;
    }

    public String getStartTimeText(Context context) {
        return CalendarUtils.getMMddHHmmstr(context, getClassResultData().getStartTime());
    }

    public String getSessionTypeName(Context context) {
        return RenroNexUtils.getSessionTypeName(context, sessionType);
    }
}
