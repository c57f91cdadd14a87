package fusion.mj.communal.element;

import android.view.View;

import fusion.mj.means.proxy.FusionCommonSdk;

class NoticeActivityClickListener implements View.OnClickListener {
    final NoticeActivity activity;

    NoticeActivityClickListener(NoticeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {

        // A value of "1" from access$000 turns the click into an SDK exit. Any other value, null
        // included, notifies mListener and closes the page.
        if ("1".equals(NoticeActivity.access$000(activity))) {
            FusionCommonSdk.getInstance().FusionExit(NoticeActivity.access$100(activity));
        } else {
            if (NoticeActivity.mListener!= null) {
                NoticeActivity.mListener.pageFinish();
            }
            activity.finish();
        }
    }
}
