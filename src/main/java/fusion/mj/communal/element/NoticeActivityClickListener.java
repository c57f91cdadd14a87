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

        // An exit flag of "1" turns the click into an SDK exit. Any other value, null included,
        // notifies mListener and closes the page.
        if ("1".equals(activity.getExitFlag())) {
            FusionCommonSdk.getInstance().FusionExit(activity);
        } else {
            if (NoticeActivity.mListener!= null) {
                NoticeActivity.mListener.pageFinish();
            }
            activity.finish();
        }
    }
}
