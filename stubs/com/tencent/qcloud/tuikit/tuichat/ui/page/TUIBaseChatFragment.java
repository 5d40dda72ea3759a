// Stand-in for Tencent's TUIChat base chat page (not served): a fragment showing one ChatView.
package com.tencent.qcloud.tuikit.tuichat.ui.page;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.tencent.qcloud.tuikit.tuichat.bean.ChatInfo;
import com.tencent.qcloud.tuikit.tuichat.presenter.GroupChatPresenter;
import com.tencent.qcloud.tuikit.tuichat.ui.view.ChatView;

public abstract class TUIBaseChatFragment extends Fragment {
    /** Told of the input state: 1 typing, 2 input left, 3 emoji panel shown. */
    public interface IUIListener {
        void chatStatus(int status);
    }

    protected View baseView;
    protected ChatView chatView;
    private IUIListener uiListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        chatView = new ChatView(inflater.getContext());
        baseView = chatView;
        return baseView;
    }

    /** Runs once the chat is known, after the view is created. */
    protected void initView() {
        chatView.setUIListener(uiListener);
    }

    public void setIUICallBack(IUIListener listener) {
        uiListener = listener;
        if (chatView != null) {
            chatView.setUIListener(listener);
        }
    }

    public abstract GroupChatPresenter getPresenter();

    public abstract ChatInfo getChatInfo();
}
