/*
 * Drives a chat input bar. It wires the buttons, text box, emoji panel and function panel found in
 * a given view, and forwards user actions to a MessageInputCallback set by the host. Building it
 * finds the views, raises the keyboard and attaches the voice and emoji providers, whose callbacks
 * come back into this object. A TextWatcher swaps the function button for the send button as text
 * appears, grows the box up to four lines and then makes it scroll, and re-parses emoji text.
 * Click handling keeps the talk button and text box apart and closes one panel when the other
 * opens.
 */
package io.rong.app.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.ScrollingMovementMethod;
import android.text.style.UnderlineSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.norneren.client.util.LogUtil;
import com.norneren.client.util.Util;
import com.teltaria.mxteacher.gardener.R;

import io.rong.app.provider.EmojiInputProvider;
import io.rong.app.provider.VoiceInputProvider;
import io.rong.app.utils.AndroidEmoji;
import io.rong.imlib.model.Conversation;

/**
 * Acts as the click listener for its own controls and as the callback target for both input
 * providers, so every action in the bar passes through onClick or a provider callback.
 */
public class MessageInputEvent implements EmojiInputProvider.EmojiInputCallback, VoiceInputProvider.VoiceInputProviderCallback, View.OnClickListener {

    private String TAG = MessageInputEvent.class.getSimpleName();
    private FragmentActivity activity;
    private ImageButton ib_menu;
    private ImageButton ib_function;
    private ImageButton ib_emoji;
    private Button btn_talk;
    private Button btn_send;
    private RelativeLayout rl_text_input;
    private LinearLayout ll_function;
    private LinearLayout ll_take_photo;
    private LinearLayout ll_album;
    private LinearLayout ll_location;
    private LinearLayout ll_video;
    private FrameLayout ll_emoji;
    private EditText et_input;
    private String targetId;
    Conversation.ConversationType conversationType;
    private String myUserid;
    private MessageInputCallback messageInputCallback;
    private EmojiInputProvider emojiInputProvider;
    /**
     * Built on the first video tap and reused for every later tap.
     */
    private AlertDialog dialog;

    /**
     * The view must contain every id looked up in initView, because findViewById returns null for
     * a missing one and the listener setup that follows would then throw a NullPointerException.
     */
    public MessageInputEvent(FragmentActivity activity, View view) {
        this.activity = activity;
        initView(view);

    }


    /**
     * Stores the conversation and hides the video entry whatever type is passed, since the type is
     * not checked here.
     */
    public void setParam(String targetId, Conversation.ConversationType conversationType) {
        this.targetId = targetId;
        this.conversationType = conversationType;
            ll_video.setVisibility(View.GONE);
    }

    private void initView(View view) {
        ib_menu = (ImageButton) view.findViewById(R.id.ib_menu);
        ib_function = (ImageButton) view.findViewById(R.id.ib_function);
        ib_emoji = (ImageButton) view.findViewById(R.id.ib_emoji);
        btn_talk = (Button) view.findViewById(R.id.btn_talk);
        btn_send = (Button) view.findViewById(R.id.btn_send);
        rl_text_input = (RelativeLayout) view.findViewById(R.id.rl_text_input);
        ll_function = (LinearLayout) view.findViewById(R.id.ll_function);
        ll_take_photo = (LinearLayout) view.findViewById(R.id.ll_take_photo);
        ll_album = (LinearLayout) view.findViewById(R.id.ll_album);
        ll_location = (LinearLayout) view.findViewById(R.id.ll_location);
        ll_video = (LinearLayout) view.findViewById(R.id.ll_video);
        ll_emoji = (FrameLayout) view.findViewById(R.id.ll_emoji);
        et_input = (EditText) view.findViewById(R.id.et_input);
        et_input.addTextChangedListener(mExtraTextWatcher);

        // Focuses the text box and raises the keyboard as soon as the bar is built.
        onActive(activity);

        // Keeps the box's own params object. Later height changes change this same object and
        // apply it again, so the watcher depends on this field being set before any text changes.
        if (paramsETLow4 == null) {
            paramsETLow4 = (RelativeLayout.LayoutParams) et_input.getLayoutParams(); //取控件et_input当前的布局参数
        }

        // The voice provider is held only in this local. It drives btn_talk and reports back
        // through completeRecord, cancelRecord and error.
        VoiceInputProvider voiceInputProvider = new VoiceInputProvider(activity, btn_talk);
        voiceInputProvider.setVoiceInputProviderCallback(this);
        // The null check creates one emoji provider per instance. It draws into ll_emoji and calls
        // onInsert and onDel.
        if (emojiInputProvider == null) {
            emojiInputProvider = new EmojiInputProvider(activity.getSupportFragmentManager(), activity, ll_emoji);
            emojiInputProvider.setEmojiInputCallback(this);
        }


        btn_send.setOnClickListener(this);
        ib_menu.setOnClickListener(this);
        ib_function.setOnClickListener(this);
        ib_emoji.setOnClickListener(this);
        ll_take_photo.setOnClickListener(this);
        ll_album.setOnClickListener(this);
        ll_location.setOnClickListener(this);
        ll_video.setOnClickListener(this);
        et_input.setOnClickListener(this);
    }

    /**
     * Requests focus first because showSoftInput acts on the focused view. It does nothing until
     * et_input has been found.
     */
    public void onActive(Context context) {
        if (et_input != null) {
            et_input.requestFocus();
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(et_input, 0);
        }
    }


    /**
     * Hides the keyboard using the text box's window token. It does nothing before initView has
     * found the box.
     */
    public void onInactive(Context context) {
        if (et_input != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(et_input.getWindowToken(), 0);
        }
    }

    //输入框内容变化监听
    TextWatcher mExtraTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int
                count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int
                count) {
        }

        @Override
        public void afterTextChanged(Editable s) {

            int lineCount = et_input.getLineCount();   //获取文本的行数
            int lineHeight = et_input.getLineHeight(); //获取编辑框内文字的高度
            // isEmoji decides both the extra 10 pixels of height and whether the text is re-parsed
            // at the end.
            boolean isEmoji = AndroidEmoji.isEmoji(s.toString());
            int sLength = s.toString().length();

            // Emptying the text clears the flag, so the next emoji again gets its one-time height
            // increase.
            if (sLength == 0) {
                isSetEmojiH = false;
            }

            // Visibility changes only when it needs to. The send button appears with the first
            // character, and the function button comes back when the text is emptied.
            if (s.length() > 0 && btn_send.getVisibility() != View.VISIBLE) {
                ib_function.setVisibility(View.INVISIBLE); //隐藏插件按钮
                btn_send.setVisibility(View.VISIBLE); //显示发送按钮
            } else if (s.length() == 0 && btn_send.getVisibility() == View.VISIBLE) {
                ib_function.setVisibility(View.VISIBLE);
                btn_send.setVisibility(View.INVISIBLE);
            }
            // Up to four lines, the box grows with its content. For example, 3 lines at lineHeight
            // 40 give a height of 120, or 130 when the text contains emoji.
            if (lineCount <= 4) { //如果行数不超过4行
                // Comparing with currentLine avoids applying the layout params again on every
                // keystroke.
                if (currentLine != lineCount) {//当行数和上一次不同时
                    currentLine = lineCount; //设置行数
                    if (isEmoji) {

                        paramsETLow4.height = lineCount * lineHeight + 10; //得到的lineHeight只是第一行时的高度，修改高度时应该乘以行数

                    } else {
                        paramsETLow4.height = lineCount * lineHeight; //得到的lineHeight只是第一行时的高度，修改高度时应该乘以行数
                    }
                    et_input.setLayoutParams(paramsETLow4);
                    LogUtil.d(TAG, "set editView height = " + (lineCount * lineHeight));
                } else if (!isSetEmojiH && isEmoji) {
                    paramsETLow4.height = lineCount * lineHeight + 10; //得到的lineHeight只是第一行时的高度，修改高度时应该乘以行数
                    et_input.setLayoutParams(paramsETLow4);
                    isSetEmojiH = true;
                    LogUtil.d(TAG, "set editView height = " + (lineCount * lineHeight));
                }
                // Dropping back to four lines or fewer clears the flag, so a later overflow sets
                // the fixed height again.
                if (is4Lines) {
                    is4Lines = false;  //记录editText变化的状态
                }

            } else { //当行数大于4行时
                // This runs only on the first change past four lines. It fixes the height at four
                // lines (4 × 40 = 160) and turns on scrolling. The lineHeight check avoids setting
                // a zero height.
                if (is4Lines == false) { //如果前一次不是4行
                    is4Lines = true;
                    if (lineHeight > 0) {
                        RelativeLayout.LayoutParams params1 = (RelativeLayout.LayoutParams) et_input.getLayoutParams();
                        params1.height = 4 * lineHeight;
                        et_input.setLayoutParams(params1);
                    }
                    //第一次超过4行时，使textView可滑动
                    et_input.setMovementMethod(ScrollingMovementMethod.getInstance());

                }
            }

            //没有下划线样式且含表情时，重新解析表情文本
            UnderlineSpan[] spans = s.getSpans(0, s.length(), UnderlineSpan.class);
            // When the text has no UnderlineSpan and contains emoji, the whole text is replaced
            // with the AndroidEmoji.ensure result.
            if (spans == null || spans.length <= 0) {
                if (isEmoji) {
                    int start = et_input.getSelectionStart();
                    int end = et_input.getSelectionEnd();
                    // The watcher is removed around setText so the replacement does not re-enter
                    // afterTextChanged. The saved selection is then restored because setText moves
                    // the cursor.
                    et_input.removeTextChangedListener(this);
                    et_input.setText(AndroidEmoji.ensure(s.toString()));
                    et_input.addTextChangedListener(this);
                    et_input.setSelection(start, end);
                }

            }
        }

    };

    @Override
    public void onInsert(String emojiString) {
        // Inserts at the cursor rather than appending. The watcher then runs on the new text and
        // may re-parse it.
        et_input.getText().insert(et_input.getSelectionStart(), emojiString);
    }

    @Override
    public void onDel() {
        // Sends a delete key press and release to the box, so its own key handling decides what to
        // remove before the cursor, as a hardware backspace would.
        KeyEvent keyEventDown = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL);
        KeyEvent keyEventUp = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL);
        et_input.onKeyDown(KeyEvent.KEYCODE_DEL, keyEventDown);
        et_input.onKeyUp(KeyEvent.KEYCODE_DEL, keyEventUp);
    }

     /*
    语音录制回调方法
     */

    @Override
    public void completeRecord(String voicePath, int voiceLength) {
        // Passes the file path and length on to the host. Nothing happens if no callback has been
        // set.
        LogUtil.d(TAG, "voice record path=" + voicePath + ",voiceLength=" + voiceLength);
        if (messageInputCallback != null) {
            messageInputCallback.onCompleteRecord(voicePath, voiceLength);
        }
    }


    @Override
    public void cancelRecord() {
        // Only logged; the host is not told.
        LogUtil.d(TAG, "cancel Record ");
    }


    @Override
    public void error(String error) {
        // Only logged; the host is not told of the failure.
        LogUtil.d(TAG, "record error");
    }

    public void setMessageInputCallback(MessageInputCallback messageInputCallback) {
        this.messageInputCallback = messageInputCallback;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ib_menu:
                // The menu tap closes both panels before switching between voice and text mode.
                if (ll_function.getVisibility() == View.VISIBLE) {
                    ll_function.setVisibility(View.GONE);
                }
                if (ll_emoji.getVisibility() == View.VISIBLE) {
                    ll_emoji.setVisibility(View.GONE);
                }
                // btn_talk and the text box are never visible together. The icon shows the mode
                // that the next tap switches to. Text mode brings the keyboard up, voice mode
                // puts it away so that it does not cover the talk button.
                if (btn_talk.getVisibility() == View.VISIBLE) {
                    btn_talk.setVisibility(View.GONE);
                    rl_text_input.setVisibility(View.VISIBLE);
                    ib_menu.setBackgroundResource(io.rong.imkit.R.drawable.rc_ic_voice);
                    onActive(activity);
                } else {
                    onInactive(activity);
                    btn_talk.setVisibility(View.VISIBLE);
                    rl_text_input.setVisibility(View.GONE);
                    ib_menu.setBackgroundResource(io.rong.imkit.R.drawable.rc_ic_keyboard);
                }
                break;
            case R.id.ib_function:
                // Toggles the function panel and closes the emoji panel. Opening the panel hides
                // the keyboard so it does not cover the panel.
                if (ll_emoji.getVisibility() == View.VISIBLE) {
                    ll_emoji.setVisibility(View.GONE);
                }
                if (ll_function.getVisibility() == View.VISIBLE) {
                    ll_function.setVisibility(View.GONE);
                } else {
                    Util.hideSoftInputView(activity);
                    ll_function.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.et_input:
                // Tapping the text box closes both panels, leaving room for the keyboard.
                if (ll_emoji.getVisibility() == View.VISIBLE) {
                    ll_emoji.setVisibility(View.GONE);
                }
                if (ll_function.getVisibility() == View.VISIBLE) {
                    ll_function.setVisibility(View.GONE);
                }
                break;
            case R.id.ib_emoji:
                if (ll_function.getVisibility() == View.VISIBLE) {
                    ll_function.setVisibility(View.GONE);
                }
                // Toggles the emoji panel the same way as the function panel, hiding the keyboard
                // when the panel opens.
                if (ll_emoji.getVisibility() == View.VISIBLE) {
                    ll_emoji.setVisibility(View.GONE);
                } else {
                    Util.hideSoftInputView(activity);
                    ll_emoji.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.btn_send:
                LogUtil.i(TAG, "click btn send");
                // The callback receives the Editable itself, not a copy. clear() below empties it,
                // so a host that keeps the text must copy it during onSentText.
                CharSequence text = et_input.getText();
                if (messageInputCallback != null) {
                    messageInputCallback.onSentText(text);
                }
                // With currentLine at 0, the clear() below fires the watcher, which sees a changed
                // line count and shrinks the box back to one line.
                currentLine = 0;
                et_input.getText().clear(); //清空输入框内容
                break;
            case R.id.ll_take_photo:
                if (messageInputCallback != null) {
                    messageInputCallback.onTakePhoto();
                }
                break;
            case R.id.ll_album:
                if (messageInputCallback != null) {
                    messageInputCallback.onAlbum();
                }
                break;

            case R.id.ll_location: //位置
                if (messageInputCallback != null) {
                    messageInputCallback.onSelectLocation();
                }
                break;
            case R.id.ll_video: //视频聊天
                LogUtil.i(TAG, "click ll_video");
                // Offers a choice between video and voice chat instead of starting either one
                // directly.
                showVideoChatDialog();
                break;

        }
    }


    /**
     * Item index 0 calls onVideoChat and any other index calls onVoiceChat. The dialog is
     * dismissed before the callback runs.
     */
    private void showVideoChatDialog() {
        if (dialog == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setItems(new String[]{"视频聊天", "语音聊天"}, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    if (which == 0) {
                        if (messageInputCallback != null) {
                            messageInputCallback.onVideoChat();
                        }
                    } else {
                        if (messageInputCallback != null) {
                            messageInputCallback.onVoiceChat();
                        }
                    }
                }
            });
            dialog = builder.create();
        }
        dialog.show();
    }


    /**
     * Host-side actions. Each is called only when its control is used and a callback has been set.
     */
    public interface MessageInputCallback {
        /*
        选择位置
         */
        void onSelectLocation();

        /*
        拍照
         */
        void onTakePhoto();

        /*
        相册
         */
        void onAlbum();

        /*
        发送文字
         */
        void onSentText(CharSequence text);

        /*
        语音录制完毕
         */
        void onCompleteRecord(String voicePath, int voiceLength);

        /*
        视频聊天
         */
        void onVideoChat();

        /*
        语音聊天
         */
        void onVoiceChat();

    }


    //*************记录输入框状态的变量**************

    boolean is4Lines = false;//当前是否是4行
    /**
     * True once the extra emoji height has been applied at the current line count. It is reset
     * when the text becomes empty.
     */
    boolean isSetEmojiH = false;
    /**
     * The line count last applied to the box. 0 means the next change always resizes it.
     */
    int currentLine = 0;//当前行

    RelativeLayout.LayoutParams paramsETLow4;//原始的输入框的layoutParams

    //*************end************************


}
