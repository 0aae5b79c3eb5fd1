/*
 * Shows the details of one contract, chosen by the page index it was created with. The views are
 * found once in onCreateView. Their content is read again from the stored contract data on every
 * onResume: product name, service period, the remaining service days with a progress bar, and the
 * remaining lessons. How the lesson count is shown depends on the contract's product status.
 * Unlimited contracts show a unit label instead of a count. Package products show the count
 * without a bar. All others show a count and a bar.
 */
package com.selmelia.renronex_android.personal_center;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.selmelia.business.databean.startup.EffectiveContractData;
import com.selmelia.business.module.startup.EffectiveContractUtils;
import com.selmelia.renronex_android.R;
import com.selmelia.renronex_android.base.BaseFragment;
import com.selmelia.renronex_android.reservation.ContractInfoSingleton;
import com.selmelia.renronex_android.utils.CalendarUtils;
import com.selmelia.renronex_android.utils.LessonUtils;
import com.selmelia.renronex_android.utils.StringFormatUtil;

import java.text.ParseException;
import java.util.List;

public class ContractFragment extends BaseFragment {
    /**
     * Index into the stored effective-contract array. It is the pager position given to
     * newInstance.
     */
    private int mPage;
    public static final String ARGS_PAGE = "args_page";
    private EffectiveContractData.Data effectiveData;
    private TextView contract_class ,tv_class_num,tv_product,tv_service ,contract_time,tv_class_day,tv_unit;
    public static final String TAG = ContractFragment.class.getSimpleName();
    private ProgressBar prg_day;
    private ProgressBar prg_class_progressBar;

    /**
     * Stores the page in the arguments Bundle, which the fragment framework keeps when it
     * recreates the fragment; onCreate reads it back.
     */
    public static ContractFragment newInstance(int page) {
        Bundle args = new Bundle();
        args.putInt(ARGS_PAGE, page);
        ContractFragment fragment = new ContractFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPage = getArguments().getInt(ARGS_PAGE);
    }
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_detail, container, false);
        // A ParseException is only printed, and the inflated view is still returned.
        try {
            initView(view);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reads the contract data again on each resume, so the shown values follow whatever is
        // stored at that moment.
        initDatas() ;
    }

    /**
     * Only finds views and sets the fixed icon and label of the lesson-count block. No contract
     * data is read here.
     */
    private void initView(View view) throws ParseException {

        prg_day = (ProgressBar)view.findViewById(R.id.prg_days);
        prg_class_progressBar = (ProgressBar)view.findViewById(R.id.prg_class_progressBar);
        contract_time =(TextView) view.findViewById(R.id.contract_time);
        contract_class = (TextView)view.findViewById(R.id.contract_class);
        tv_class_num = (TextView)view.findViewById(R.id.tv_class_num);
        tv_class_day = (TextView) view.findViewById(R.id.tv_class_day);
        View llyCount = view.findViewById(R.id.ly_class_count);
        ImageView ivClsCount = (ImageView) llyCount.findViewById(R.id.iv_class);
        ivClsCount.setImageResource(R.drawable.contract_day);
        TextView tvClsCountlbl =(TextView) llyCount.findViewById(R.id.tv_class);
        tvClsCountlbl.setText(getResources().getString(R.string.center_class_sum));

                // The unit label sits inside the lesson-count block. setClassCount shows it only
                // for unlimited contracts.
                tv_unit = (TextView) llyCount.findViewById(R.id.tv_unit);
        tv_service =(TextView) view.findViewById(R.id.tv_service);
        tv_product =(TextView) view.findViewById(R.id.tv_product);
  }
    private void initDatas()  {
        // If no contract data is stored, nothing is filled in and the views keep their layout
        // defaults.
        effectiveData = EffectiveContractUtils.getEffectiveContractData();
        if (effectiveData != null) {
            String productNameLocal = effectiveData.getEffectiveContract()[mPage].getProductNameLocal();
            tv_product.setText(productNameLocal);
            double serviceStartDate = effectiveData.getEffectiveContract()[mPage].getServiceStartDate();
            double serviceEndDate = effectiveData.getEffectiveContract()[mPage].getServiceEndDate();
            // The service dates come as doubles and are cast to long before formatting. The same
            // two strings fill both the product row and the time label.
            String serviceStart = CalendarUtils.getyyyyMdstrByPersonal(getActivity(), (long) serviceStartDate);
            String serviceEnd = CalendarUtils.getyyyyMdstrByPersonal(getActivity(), (long) serviceEndDate);
            tv_service.setText(serviceStart + "-" + serviceEnd);
            contract_time.setText(getString(R.string.center_time) + serviceStart + "-" + serviceEnd);
            setLeaveDiffDays();
            setClassCount();
          }
    }
    /**
     * Shows remaining service days out of the total, with the remaining number highlighted in the
     * main colour. The bar uses total days as its maximum and remaining days as its progress.
     */
    private void setLeaveDiffDays() {
        long serviceStartDate = effectiveData.getEffectiveContract()[mPage].getServiceStartDate();
        long serviceEndDate = effectiveData.getEffectiveContract()[mPage].getServiceEndDate();
        long remainServiceDays=   LessonUtils.getContractServiceRemindDays(serviceStartDate , serviceEndDate);
        long totalServiceDays = LessonUtils.getContractServiceTotalDays(serviceStartDate ,serviceEndDate);
        String valueClassNum = String.valueOf(remainServiceDays);
        // Example: remaining 120 and total 365 give a string in which "120" is the part
        // StringFormatUtil colours.
        String fullStr = String.format(getString(R.string.center_home_remaying_day), valueClassNum, totalServiceDays);
        StringFormatUtil spanStr = new StringFormatUtil(getActivity(), fullStr, valueClassNum,R.color.ralbevo_main_color).fillColor();
        tv_class_day.setText(spanStr.getResult());
        // The long day counts are cast to int for the ProgressBar. For 120 of 365, the bar is
        // about a third full.
        prg_day.setMax((int) totalServiceDays);
        prg_day.setProgress((int) remainServiceDays);
       }
    /**
     * Chooses how the lesson count is shown. Unlimited contracts hide the bar and show the unit
     * label. Other contracts compute available and total lessons and show them as highlighted
     * text, with a bar unless the product is a package.
     */
    private  void    setClassCount(){
        boolean isUnlimited = ContractInfoSingleton.isInfiniteProductStatus(effectiveData.getEffectiveContract()[mPage].getProductStatus());
        EffectiveContractData.EffectiveContract effectiveContract  =effectiveData.getEffectiveContract()[mPage];
        if (!isUnlimited) {
            List<EffectiveContractData.EffectiveContract.ProductSessionRulesBean> pslist= effectiveContract.getProductSessionRules();
            float   classSum = 0;
            float   totalClassSum =0;
            // Product status 5 adds up the per-rule counts. Rules of available 3 of 10 and 2 of 5
            // give classSum 5 and totalClassSum 15. Every other status uses the contract-level
            // totals.
            if (effectiveContract.getProductStatus() ==5){
                for (EffectiveContractData.EffectiveContract.ProductSessionRulesBean prsrb :pslist){
                    classSum += prsrb.getAvailableCount();
                    totalClassSum += prsrb.getTotalCount();
                }
            }else {
                classSum +=effectiveContract.getAvailableSessions();
                totalClassSum +=effectiveContract.getContractTotalSessions();

            }
            // classSum is a float, so String.valueOf gives text such as "5.0". This exact text is
            // what gets highlighted inside fullStr.
            String valueClassNum = String.valueOf(classSum);
            String desc;
            // Package products use their own wording and hide the bar. Other products set the bar
            // to, for example, 5 of 15.
            if ( ContractInfoSingleton.isPackageProductStatus(effectiveContract.getProductStatus()))  {
                desc = getString(R.string.center_set_class_sum);
                prg_class_progressBar.setVisibility(View.GONE);

            }else {
                desc = getString(R.string.center_home_class);
                prg_class_progressBar.setMax((int) totalClassSum);
                prg_class_progressBar.setProgress((int) classSum);

            }
            String fullStr = String.format(desc, valueClassNum, totalClassSum);
            StringFormatUtil spanStr = new StringFormatUtil(getActivity(), fullStr, valueClassNum, R.color.ralbevo_main_color).fillColor();
            tv_class_num.setText(spanStr.getResult());
        } else {
            // Unlimited contracts show no count text. Only the unit label is made visible.
            prg_class_progressBar.setVisibility(View.GONE);
            tv_unit.setVisibility(View.VISIBLE);
        }
    }
}
