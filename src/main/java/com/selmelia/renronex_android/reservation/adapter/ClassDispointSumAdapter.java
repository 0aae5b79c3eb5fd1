/*
 * Shows a list of effective contracts, one row per contract, with the product's local name and its
 * remaining class count or an unlimited message. The list is held by reference and replaced
 * through setDataList. getView delegates to getReservedClassView, which reuses rows through a view
 * holder stored as the row's tag. getReservedClassView then asks getFinalPointsByProductStatus for
 * the count text, which depends on the contract's product status.
 */
package com.selmelia.renronex_android.reservation.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selmelia.business.databean.startup.EffectiveContractData;
import com.selmelia.renronex_android.R;
import com.selmelia.renronex_android.reservation.ContractInfoSingleton;

import java.util.ArrayList;
import java.util.List;

public class ClassDispointSumAdapter extends BaseAdapter {

	// ===========================================================
	// Private Attributes.
	// ===========================================================

	private Context con;
	/**
	 * Never null: the constructor starts it empty and setDataList swaps a null argument for a new
	 * empty list, so getCount and getItem always have a list to read.
	 */
	private List<EffectiveContractData.EffectiveContract> dataList;



    public ClassDispointSumAdapter(Context con) {
        this.con = con;
        dataList = new ArrayList<EffectiveContractData.EffectiveContract>();
    }

 

	/**
	 * Keeps the caller's list object itself rather than a copy, so changes the caller makes to
	 * that list are seen on the next redraw.
	 */
	public void setDataList(List<EffectiveContractData.EffectiveContract> dataList) {
		if (dataList != null) {
			this.dataList = dataList;
		} else {
			this.dataList = new ArrayList<EffectiveContractData.EffectiveContract>();
		}
	}

	// ===========================================================
	// Inherited Public Methods.
	// ===========================================================

	@Override
	public int getCount() {
		return dataList.size();
	}

	@Override
	public EffectiveContractData.EffectiveContract getItem(int position) {
		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so row ids cannot tell items apart.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return getReservedClassView(position, convertView, parent);
	}

	// ===========================================================
	// Private Methods.
	// ===========================================================

	private View getReservedClassView(int position, View convertView,
			ViewGroup parent) {
		DispointViewHolder rvh;
		LayoutInflater inflater = (LayoutInflater) parent.getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// A new row is inflated once and its text views are cached in a holder set as the tag, so
		// a recycled row skips the findViewById lookups.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_dispoint_class_result,
					null);
			rvh = new DispointViewHolder();

			rvh.contract_name = (TextView) convertView
					.findViewById(R.id.contract_name);

            rvh.dispointTv  = (TextView) convertView
                    .findViewById(R.id.dispointTv);
            rvh.pointsReminderTv  = (TextView) convertView
                    .findViewById(R.id.pointsReminderTv);

            convertView.setTag(rvh);

		} else {
			rvh = (DispointViewHolder) convertView.getTag();

		}

		EffectiveContractData.EffectiveContract data = getItem(position);
		rvh.contract_name.setText(data.getProductNameLocal());
        // The count text is rebuilt on every bind, because a recycled row still shows the previous
        // contract's text.
        rvh.pointsReminderTv.setText(getFinalPointsByProductStatus(data));
		return convertView;
	}

    /**
     * Returns the unlimited-message string when ContractInfoSingleton reports the status as
     * infinite; otherwise returns the summed count formatted from a float. For example, status 5
     * with session rules whose available counts are 3 and 4 gives 7.0 and the text "7.0", while
     * another status with 10 available sessions gives "10.0".
     */
    private String getFinalPointsByProductStatus(EffectiveContractData.EffectiveContract data){
        float classSum = 0;
        boolean isUnlimited = ContractInfoSingleton.isInfiniteProductStatus(data.getProductStatus());
        String points = "";
        if (!isUnlimited){
            List<EffectiveContractData.EffectiveContract.ProductSessionRulesBean> pslist = data.getProductSessionRules();
            // product status 5: sum the available count of every session rule
            if (data.getProductStatus() == 5){
                // For status 5 the contract must carry a session-rule list, since the loop
                // iterates it directly; an empty list yields "0.0".
                for (EffectiveContractData.EffectiveContract.ProductSessionRulesBean prsb:pslist
                        ) {
                    classSum = classSum + prsb.getAvailableCount();
                }
            }else{
                classSum = classSum + data.getAvailableSessions();
            }
            points = String.valueOf(classSum);
        }else{
            points = con.getString(R.string.center_gone_remaying_msg);
        }
        return points;

    }

	// ===========================================================
	// Private Classes.
	// ===========================================================

	private class DispointViewHolder {
        TextView contract_name, dispointTv, pointsReminderTv;
    }

}
