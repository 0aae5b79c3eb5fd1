// Stand-in for ShareSDK's OnekeyShare GUI: no sharing service here, so show() hands the link to the system share sheet.
package onekeyshare;

import android.content.Context;
import android.content.Intent;

public class OnekeyShare {
    private String title, text, url;

    public void disableSSOWhenAuthorize() {
    }

    public void setPlatform(String platform) {
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTitleUrl(String titleUrl) {
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setImageUrl(String imageUrl) {
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void show(Context context) {
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_SUBJECT, title).putExtra(Intent.EXTRA_TEXT, text + " " + url);
        context.startActivity(Intent.createChooser(send, title).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}
