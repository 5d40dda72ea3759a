// Stand-in for Tencent's TUIChat chat view (not served), built in code: the messages in a
// scrolling list above an input row with a hold-to-talk button, a text field and a send button.
package com.tencent.qcloud.tuikit.tuichat.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.tencent.qcloud.tuikit.tuichat.bean.ChatInfo;
import com.tencent.qcloud.tuikit.tuichat.bean.MessageInfo;
import com.tencent.qcloud.tuikit.tuichat.monitor.SpeechMonitor;
import com.tencent.qcloud.tuikit.tuichat.presenter.GroupChatPresenter;
import com.tencent.qcloud.tuikit.tuichat.ui.page.TUIBaseChatFragment;
import com.tencent.qcloud.tuikit.tuichat.util.ChatMessageInfoUtil;

/**
 * Each message is drawn as one plain TextView, either "sender: text" or the bare text for one's
 * own. It sits in a ScrollView that jumps to the bottom after each add, whereas the TUIChat view
 * renders message bubbles through a RecyclerView.
 */
public class ChatView extends LinearLayout {
    private static final int STATUS_INPUT = 1;
    private static final int STATUS_DISMISS = 2;

    private final ScrollView scrollView;
    private final LinearLayout messageList;
    private final LinearLayout inputLayout;
    private final Button speechButton;
    private final EditText editText;
    private GroupChatPresenter presenter;
    private TUIBaseChatFragment.IUIListener uiListener;
    private SpeechMonitor speechMonitor;

    @SuppressLint("ClickableViewAccessibility")
    public ChatView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        messageList = new LinearLayout(context);
        messageList.setOrientation(VERTICAL);
        scrollView = new ScrollView(context);
        scrollView.addView(messageList);
        addView(scrollView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));

        inputLayout = new LinearLayout(context);
        speechButton = new Button(context);
        speechButton.setText("按住说话");
        speechButton.setOnTouchListener((v, event) -> {
            if (speechMonitor != null) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    speechMonitor.down();
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    speechMonitor.up();
                } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                    speechMonitor.cancel();
                }
            }
            return false;
        });
        editText = new EditText(context);
        editText.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus && uiListener != null) {
                uiListener.chatStatus(STATUS_INPUT);
            }
        });
        Button sendButton = new Button(context);
        sendButton.setText("发送");
        sendButton.setOnClickListener(v -> send());
        inputLayout.addView(speechButton);
        inputLayout.addView(editText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        inputLayout.addView(sendButton);
        addView(inputLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setPresenter(GroupChatPresenter presenter) {
        this.presenter = presenter;
        if (isAttachedToWindow()) {
            presenter.setChatView(this);
        }
    }

    /** Puts back the chat's unsent draft. */
    public void setChatInfo(ChatInfo chatInfo) {
        if (chatInfo.getDraft() != null && !TextUtils.isEmpty(chatInfo.getDraft().getDraftText())) {
            editText.setText(chatInfo.getDraft().getDraftText());
        }
    }

    public void setUIListener(TUIBaseChatFragment.IUIListener listener) {
        uiListener = listener;
    }

    public void setSpeechMonitor(SpeechMonitor speechMonitor) {
        this.speechMonitor = speechMonitor;
    }

    public View getInputLayout() {
        return inputLayout;
    }

    public void setBtnSpeechVisible(boolean visible) {
        speechButton.setVisibility(visible ? VISIBLE : GONE);
    }

    /** Focuses the text field and brings up the keyboard; false if it can't take focus. */
    public boolean editTextRequestFocus() {
        if (!editText.requestFocus()) {
            return false;
        }
        inputMethodManager().showSoftInput(editText, 0);
        return true;
    }

    /** Leaves typing; false if the chat was not in it. */
    public boolean exitInputState() {
        if (!editText.hasFocus()) {
            return false;
        }
        editText.clearFocus();
        inputMethodManager().hideSoftInputFromWindow(editText.getWindowToken(), 0);
        if (uiListener != null) {
            uiListener.chatStatus(STATUS_DISMISS);
        }
        return true;
    }

    /** This chat has no emoji panel. */
    public boolean isInEmojiMode() {
        // This always returns false, whereas the TUIChat view reports whether its input panel is
        // showing emojis.
        return false;
    }

    public void addMessage(MessageInfo message) {
        TextView line = new TextView(getContext());
        line.setText(message.getSender() == null ? message.getText() : message.getSender() + ": " + message.getText());
        messageList.addView(line);
        scrollView.post(() -> scrollView.fullScroll(View.FOCUS_DOWN));
    }

    private void send() {
        String text = editText.getText().toString();
        if (presenter != null && !TextUtils.isEmpty(text)) {
            presenter.sendMessage(ChatMessageInfoUtil.buildTextMessage(text), false, null);
            editText.setText("");
        }
    }

    private InputMethodManager inputMethodManager() {
        return (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (presenter != null) {
            presenter.setChatView(this);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (presenter != null) {
            presenter.setChatView(null);
        }
        super.onDetachedFromWindow();
    }
}
