/*
 * Shows a full-screen gift notice from a NewbieGiftData passed as a parcelable argument.
 * onCreateView inflates the layout, routes the close image and dismiss button to this fragment's
 * click handler, registers the animated panel and backdrop with the base class, then reads the
 * argument and fills the greeting, title and body text.
 */
package com.selmelia.renronex_android.reservation;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.selmelia.business.module.login.UserDataUtils;
import com.selmelia.renronex_android.R;
import com.selmelia.renronex_android.base.BaseFullScreenFragment;
import com.obleno.common.data.NewbieGiftData;

public class NewbieGiftDialogFragment extends BaseFullScreenFragment implements View.OnClickListener {
    public static final String TAG = "NewbieGiftDialogFragment";
    private static final String KEY_OF_NEWBIE_GIFT_DATA = "KEY_OF_NEWBIE_GIFT_DATA";
    private TextView nameTextView, titleTextView, contentTextView;
    private ImageView closeImage;
    private Button dismissButton;
    private NewbieGiftData newbieGiftData;

    /**
     * The data goes into the arguments bundle because onCreateView reads it back from there; a
     * fragment made with the bare constructor has null arguments and throws at that read.
     */
    public static NewbieGiftDialogFragment newInstance(NewbieGiftData newbieGiftData) {
        NewbieGiftDialogFragment newbieGiftDialogFragment = new NewbieGiftDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable(KEY_OF_NEWBIE_GIFT_DATA, newbieGiftData);
        newbieGiftDialogFragment.setArguments(bundle);
        return newbieGiftDialogFragment;
    }

    public NewbieGiftDialogFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.dialogfragment_newbie_gift, container, false);
        nameTextView = contentView.findViewById(R.id.nameTextView);
        titleTextView = contentView.findViewById(R.id.titleTextView);
        contentTextView = contentView.findViewById(R.id.contentTextView);
        closeImage = contentView.findViewById(R.id.closeImage);
        dismissButton = contentView.findViewById(R.id.dismissButton);
        closeImage.setOnClickListener(this);
        dismissButton.setOnClickListener(this);
        setMainContentView(contentView.findViewById(R.id.contentRelative), R.anim.zoom_in, R.anim.zoom_out, false);
        setBackgroundView(contentView.findViewById(R.id.rootRelative));
        // Must be read before refreshView, which dereferences it for the title and body.
        newbieGiftData = (NewbieGiftData) getArguments().get(KEY_OF_NEWBIE_GIFT_DATA);
        refreshView();
        return contentView;
    }

    private void refreshView() {
        // Formats the current account name into the greeting string resource.
        nameTextView.setText(getString(R.string.newbie_gift_title_name, UserDataUtils.Companion.getUserAccount()));
        titleTextView.setText(replaceForNextLine(newbieGiftData.getTitle()));
        contentTextView.setText(replaceForNextLine(newbieGiftData.getContext()));
    }

    /**
     * Converts each literal backslash-n pair in server text into the platform line separator, so
     * "A\\nB" becomes two lines; a null string throws at contains.
     */
    private String replaceForNextLine(String string) {
        if (string.contains("\\n")) {
            return string.replace("\\n", System.getProperty("line.separator"));
        }
        return string;
    }

    @Override
    public void onClick(View v) {
        // Both controls share one animated dismissal; any other id is ignored.
        switch (v.getId()) {
            case R.id.closeImage:
            case R.id.dismissButton:
                dismissDialogFragmentAnimation();
                break;
        }
    }
}
