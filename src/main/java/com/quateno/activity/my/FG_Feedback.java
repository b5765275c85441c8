/*
 * Binds the feedback layout and wires its submit button to submit. submit trims the text and stops
 * with a toast when nothing is left. Otherwise it sends the text as an HM_Feedback through
 * HttpApiBase. On success a toast is shown and the activity finishes; on failure the server's
 * error text is shown and the form stays open.
 */
package com.quateno.activity.my;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.common.android.library_common.application.BaseApplication;
import com.common.android.library_common.callback.ResponseCallback;
import com.common.android.library_common.fragment.FG_BtCommonBase;
import com.common.android.library_common.http.bean.BN_BaseObj;
import com.common.android.library_common.http.bean.BN_Exception;
import com.common.android.library_common.util_common.ToastUtil;
import com.quateno.bean.my.hm.HM_Feedback;
import com.zigan.ttdtbz.R;

import app.HttpApiBase;

/**
 * Feedback form: the text goes to the server's feedback endpoint; an empty text is refused.
 */
public class FG_Feedback extends FG_BtCommonBase {
    /**
     * Set in onCreateView and read by submit, so submit must not run before the view exists.
     */
    private EditText contentEt;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = bindView(R.layout.fg_feedback, container);
        contentEt = view.findViewById(R.id.feedback_content_et);
        view.findViewById(R.id.feedback_submit_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
        return addChildView(view, getString(R.string.feedback_title));
    }

    private void submit() {
        // Trimming first makes input of only spaces count as empty, e.g. "   " becomes "" and is
        // refused before any request.
        String content = contentEt.getText().toString().trim();
        if (TextUtils.isEmpty(content)) {
            ToastUtil.show(BaseApplication.getContext(), R.string.feedback_empty);
            return;
        }
        HttpApiBase.submitFeedback(getActivity(), new HM_Feedback(content), new ResponseCallback<BN_BaseObj>(getActivity()) {
            @Override
            protected void onSuccess(BN_BaseObj data) {
                ToastUtil.show(BaseApplication.getContext(), R.string.feedback_success);
                finishActivity();
            }

            @Override
            protected void onFailure(BN_Exception e) {
                // The form keeps its text on failure, so another tap on submit resends the same
                // content.
                ToastUtil.show(BaseApplication.getContext(), e.getErrorDesc());
            }
        }, false, mLifeCycleEvents);
    }
}
