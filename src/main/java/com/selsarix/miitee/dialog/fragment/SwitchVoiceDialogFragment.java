/*
 * Shows a small popup menu for choosing where call audio goes (Bluetooth, wired headset, speaker,
 * receiver or mute) and reports the chosen state to a listener when the dialog closes. The
 * starting state comes from the "state" int argument in onCreate. onCreateView builds all five
 * item views once, then addChildView picks which ones to show from the Bluetooth and wired-headset
 * flags and checks the current one. headphoneChanged lets the host push a new state and rebuild
 * the rows while the dialog is shown. A click stores the state and the remote-mute flag in
 * FeatureConfig and dismisses, and onDismiss hands currState to the listener.
 */
package com.selsarix.miitee.dialog.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.selsarix.miitee.R;
import com.selsarix.miitee.dialog.BaseDialogFragment;
import com.selsarix.miitee.homepage.FeatureConfig;
import com.selsarix.miitee.homepage.FeatureConfig.VOICE_STATE;
import com.selsarix.miitee.util.AudioUtils;
import com.selsarix.miitee.util.DimensUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import static com.selsarix.miitee.homepage.FeatureConfig.VOICE_STATE.BLUETOOTH;
import static com.selsarix.miitee.homepage.FeatureConfig.VOICE_STATE.MUTE;
import static com.selsarix.miitee.homepage.FeatureConfig.VOICE_STATE.RECEIVER;
import static com.selsarix.miitee.homepage.FeatureConfig.VOICE_STATE.SPEAKER;
import static com.selsarix.miitee.homepage.FeatureConfig.VOICE_STATE.WIREDHEADSET;

public class SwitchVoiceDialogFragment extends BaseDialogFragment implements View.OnClickListener {

    /**
     * Vertical container for the visible rows. Its children are removed and re-added on each
     * addChildView call.
     */
    private LinearLayout rootLayout;

    /**
     * Each item is built once in createItem, with its VOICE_STATE stored as the view tag and this
     * fragment as its click listener.
     */
    private DialogMeunItemLayout blueItem;
    private DialogMeunItemLayout wiredItem;
    private DialogMeunItemLayout speakerItem;
    private DialogMeunItemLayout receiverItem;
    private DialogMeunItemLayout muteItem;

    /**
     * The items currently shown. resetState unchecks only the items in this list.
     */
    private List<DialogMeunItemLayout> list = new ArrayList<>();

    /**
     * The last chosen route. setVoiceState and the clicks overwrite it, and onDismiss reports it.
     */
    private VOICE_STATE currState;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, R.style.ImmerseDialog);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // Bundle.getInt returns 0 when the key is missing. FeatureConfig.getVoiceState
            // converts the int to the enum.
            int currState = bundle.getInt("state");
            this.currState = FeatureConfig.getVoiceState(currState);
            Log.e("mj","onCreate currstate = "+currState+", curr = "+this.currState);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootLayout = new LinearLayout(getActivity());
        rootLayout.setOrientation(LinearLayout.VERTICAL);
        rootLayout.setBackgroundResource(R.drawable.icon_switch_voice_bg);
        rootLayout.setPadding(0, DimensUtils.dp2Px(getActivity(), 12), 0, 0);

        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        rootLayout.setLayoutParams(params);

        // Must run before addChildView, which together with setVoiceState dereferences the item
        // fields.
        createItem(getActivity());

        // Only taps on the container outside the rows reach this listener, because each row has
        // its own click listener routed to onClick.
        rootLayout.setOnClickListener(view -> {
            dismiss();
        });


        addChildView();

        return rootLayout;
    }

    private void addChildView() {

        // Bluetooth counts as present if AudioUtils reports a headset or FeatureConfig has the
        // connected flag set.
        boolean bluetoothHeadsetOn = AudioUtils.INSTANCE.isBluetoothHeadsetOn();

        Log.e("mj", "bluetoothHeadsetOn = " + bluetoothHeadsetOn + " blue = "+FeatureConfig.getInstance().isBluetoothConnected);
        if (bluetoothHeadsetOn || FeatureConfig.getInstance().isBluetoothConnected) {
            list.clear();
            // With both Bluetooth and a wired headset, the rows are Bluetooth, wired and speaker,
            // with no receiver or mute. With Bluetooth alone, they are Bluetooth, speaker and
            // receiver.
            if (FeatureConfig.getInstance().isWriedHeadsetConnected) {
                list.add(blueItem);
                list.add(wiredItem);
                list.add(speakerItem);
            }else{
                list.add(blueItem);
                list.add(speakerItem);
                list.add(receiverItem);
            }

        } else {

            // With no Bluetooth but a wired headset, there is nothing to choose. The dialog closes
            // at once, and onDismiss reports WIREDHEADSET while the list stays empty.
            list.clear();
            if (FeatureConfig.getInstance().isWriedHeadsetConnected) {
                currState = WIREDHEADSET;
                dismiss();
            } else {
                list.add(speakerItem);
                list.add(receiverItem);
                list.add(muteItem);
            }
        }

        // setVoiceState also checks the item for currState when that item is not in the list, for
        // example MUTE while Bluetooth is connected, so the mark is set on a view that is not
        // shown.
        resetState();
        setVoiceState(currState);

        // Clearing first keeps repeated calls from headphoneChanged from adding the same item
        // views twice; a view can have only one parent.
        rootLayout.removeAllViews();

        for (DialogMeunItemLayout l : list) {

            // Each row fills the width and is 52dp tall.
            rootLayout.addView(l, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DimensUtils.dp2Px(getActivity(), 52)));
        }
    }

    private void createItem(Context context) {

        blueItem = new DialogMeunItemLayout(context);
        blueItem.setText(context.getString(R.string.miitee_ble));
        blueItem.setLeftIcon(R.drawable.icon_dialog_bluetooth);
        blueItem.setTag(BLUETOOTH);
        blueItem.setOnClickListener(this);

        wiredItem = new DialogMeunItemLayout(context);
        wiredItem.setText(context.getString(R.string.miitee_wired_phone));
        wiredItem.setLeftIcon(R.drawable.icon_wired_headphone);
        wiredItem.setTag(WIREDHEADSET);
        wiredItem.setOnClickListener(this);


        speakerItem = new DialogMeunItemLayout(context);
        speakerItem.setText(context.getString(R.string.miitee_loudspeaker));
        speakerItem.setLeftIcon(R.drawable.icon_dialog_speaker);
        speakerItem.setTag(SPEAKER);
        speakerItem.setOnClickListener(this);

        receiverItem = new DialogMeunItemLayout(context);
        receiverItem.setText(context.getString(R.string.miitee_telephone_receiver));
        receiverItem.setLeftIcon(R.drawable.icon_dialog_receiver);
        receiverItem.setTag(RECEIVER);
        receiverItem.setOnClickListener(this);


        muteItem = new DialogMeunItemLayout(context);
        muteItem.setText(context.getString(R.string.miitee_mute));
        muteItem.setLeftIcon(R.drawable.icon_dialog_mute);
        muteItem.setTag(MUTE);
        muteItem.setOnClickListener(this);
    }

    /**
     * If this runs before onCreateView, rootLayout and the items are still null. The exception
     * this causes is caught and printed.
     */
    public void headphoneChanged(VOICE_STATE state) {
        this.currState = state;
        try {

            addChildView();
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * The listener is told before super.onDismiss runs. Every dismissal reports currState,
     * including a tap on the background, which reports the unchanged state.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        if (listener != null) {
            listener.onStateChange(currState);
        }
        super.onDismiss(dialog);
    }

    /**
     * Clears the marks on the shown rows and then checks the single row that matches the state.
     */
    public void setVoiceState(VOICE_STATE state) {
        this.currState = state;

        resetState();

        switch (state) {
            case SPEAKER:
                speakerItem.isCheck(true);
                break;
            case RECEIVER:
                receiverItem.isCheck(true);
                break;
            case MUTE:
                muteItem.isCheck(true);
                break;
            case BLUETOOTH:
                blueItem.isCheck(true);
                break;
            case WIREDHEADSET:
                wiredItem.isCheck(true);
                break;

        }
    }

    private OnVoiceStateChangeListener listener;

    public void setListener(OnVoiceStateChangeListener listener) {
        this.listener = listener;
    }


    @Override
    public void onClick(View v) {
        // SPEAKER is the fallback, so the speaker row and any unmatched view both yield SPEAKER.
        VOICE_STATE state = SPEAKER;
        if (v.equals(speakerItem)) {
            FeatureConfig.getInstance().isMuteRemoteAudio = false;
        } else if (v.equals(receiverItem)) {
            state = RECEIVER;
            FeatureConfig.getInstance().isMuteRemoteAudio = false;

        } else if (v.equals(muteItem)) {
            state = MUTE;
            // Remote audio is muted only for the mute row; every other row clears the flag.
            FeatureConfig.getInstance().isMuteRemoteAudio = true;

        } else if (v.equals(blueItem)) {
            state = BLUETOOTH;
            FeatureConfig.getInstance().isMuteRemoteAudio = false;

        }else if (v.equals(wiredItem)) {
            state = WIREDHEADSET;
            FeatureConfig.getInstance().isMuteRemoteAudio = false;

        }


        // The state is stored before dismiss so that onDismiss reports the newly chosen route.
        setVoiceState(state);

        dismiss();
    }

    private void resetState() {
        for (DialogMeunItemLayout l : list) {
            l.isCheck(false);
        }
    }

    public interface OnVoiceStateChangeListener {

        void onStateChange(VOICE_STATE state);

    }

    /**
     * The bundle is expected to carry the route as an int under "state".
     */
    public static SwitchVoiceDialogFragment newInstance(Bundle bundle) {
        SwitchVoiceDialogFragment dialog = new SwitchVoiceDialogFragment();
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();
        try {
            // Any exception while reading or setting the window attributes is caught and printed,
            // which leaves the style's default window layout.
            Window dialogWindow = getDialog().getWindow();

            WindowManager.LayoutParams params = dialogWindow.getAttributes();

            // START|TOP gravity makes x and y offsets from the top-start corner instead of from
            // the center.
            params.gravity = Gravity.START | Gravity.TOP;

            // The window is a fixed 168dp square.
            params.width = DimensUtils.dp2Px(getActivity(), 168);
            params.height = DimensUtils.dp2Px(getActivity(), 168);

            int orientation = Objects.requireNonNull(getContext()).getResources().getConfiguration().orientation;
            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {

                // Landscape places the window at 112dp, 82dp, while portrait uses 40dp, 86dp.
                params.x = DimensUtils.dp2Px(getActivity(), 112);
                params.y = DimensUtils.dp2Px(getActivity(), 82);
            } else {
                //竖屏
                params.x = DimensUtils.dp2Px(getActivity(), 40);
                params.y = DimensUtils.dp2Px(getActivity(), 86);
            }


            // The content behind the dialog is dimmed to half strength.
            params.dimAmount = 0.5f;

            dialogWindow.setAttributes(params);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
