/*
 * Shows a text entry overlay with the soft keyboard on top of the kit view's relative layout and
 * sends what is typed to the GL view through ForwardKeyboardText. openKeyboard first calls
 * closeKeyboard, then attaches the inflated layout and sets up the EditText, the optional R1 icon
 * button and the done button. After that, every text change, editor action and button click
 * forwards the current text, tagged by action name ("" or "R1") and enter flag. closeKeyboard
 * hides the input method, detaches the layout and removes the text watcher. The edittext, watcher
 * and showing flag are shared between these calls. Every view lookup goes through the activity, so
 * it works only while the layout is attached.
 */
package hk.com.belnozo.TDPKit;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.InputStream;

/**
 * One inflated layout is reused for every open. It is detached and attached again, not inflated
 * again.
 */
public class AegisKeyboardView implements View.OnClickListener {
    private static final String TAG = "TDPKit_AegisKeyboardView";
    RelativeLayout keyboardLayout;
    private boolean bKeyboardShowing = false;
    /**
     * Widths from the layout file, recorded before openKeyboard shrinks hidden buttons to width 0.
     * openKeyboard uses them to restore the buttons later.
     */
    int nR1ImageBtnOriWidth = 0;
    int nDoneButtonOriWidth = 0;
    private EditText edittext = null;
    /**
     * Non-null only while an open keyboard has a watcher attached. closeKeyboard sets it back to
     * null so the next open adds exactly one new watcher.
     */
    private TextWatcher mTextWatcher = null;


    /**
     * Needs TDPKitHelper.getActivity() to be set, because it inflates the layout through the
     * activity.
     */
    public AegisKeyboardView()
    {
        AegisLog.d(TAG, "__AegisKeyboardView__");

        LayoutInflater inflater = (LayoutInflater) TDPKitHelper.getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        keyboardLayout = (RelativeLayout)inflater.inflate(R.layout.tdpkit_keyboard, null);

        ImageButton btnR1 = (ImageButton) keyboardLayout.findViewById(R.id.tdpkit_R1_button);
        if(btnR1 != null) {
            nR1ImageBtnOriWidth = btnR1.getLayoutParams().width;
        }

        Button btnDone = (Button)keyboardLayout.findViewById(R.id.tdpkit_done_button);
        if(btnDone != null) {
            nDoneButtonOriWidth = btnDone.getLayoutParams().width;
        }

        bKeyboardShowing = false;
        edittext = null;
        mTextWatcher = null;
    }

    /**
     * Maps enterKey to a localized button label. An unrecognized key gives the "done" label in
     * multi-line mode and the "return" label otherwise; for example "foo" with multi-line gives
     * the done text. enterKey must not be null, because equals is called on it.
     */
    private String getEnterKeyLabel(String enterKey, boolean isMultiLineEnabled)
    {
        String enterButtonText = "";
        if (enterKey.equals("go"))
            enterButtonText = TDPKitHelper.getActivity().getResources().getString(R.string.tdpkit_keyboard_go);
        else if (enterKey.equals("done"))
            enterButtonText = TDPKitHelper.getActivity().getResources().getString(R.string.tdpkit_keyboard_done);
        else if (enterKey.equals("next"))
            enterButtonText = TDPKitHelper.getActivity().getResources().getString(R.string.tdpkit_keyboard_next);
        else if (enterKey.equals("search"))
            enterButtonText = TDPKitHelper.getActivity().getResources().getString(R.string.tdpkit_keyboard_search);
        else if (enterKey.equals("send"))
            enterButtonText = TDPKitHelper.getActivity().getResources().getString(R.string.tdpkit_keyboard_send);
        else {
            if(isMultiLineEnabled) {
                enterButtonText = TDPKitHelper.getActivity().getResources().getString(R.string.tdpkit_keyboard_done);
            } else {
                enterButtonText = TDPKitHelper.getActivity().getResources().getString(R.string.tdpkit_keyboard_return);
            }
        }
        
        return enterButtonText;
        
    }

    /**
     * Gives the IME action for single-line fields. An unrecognized key falls back to
     * IME_ACTION_DONE.
     */
    private int getImeOption(String enterKey)
    {
        int imeOption = EditorInfo.IME_ACTION_DONE;
        if (enterKey.equals("go"))
            imeOption = EditorInfo.IME_ACTION_GO;
        else if (enterKey.equals("done"))
            imeOption =  EditorInfo.IME_ACTION_DONE;
        else if (enterKey.equals("next"))
            imeOption =  EditorInfo.IME_ACTION_NEXT;
        else if (enterKey.equals("search"))
            imeOption =  EditorInfo.IME_ACTION_SEARCH;
        else if (enterKey.equals("send"))
            imeOption =  EditorInfo.IME_ACTION_SEND;
        return imeOption;

    }

    /**
     * If the activity has no focused view, this returns before anything is hidden or removed, and
     * bKeyboardShowing keeps its value.
     */
    public void closeKeyboard() {
        if (keyboardLayout == null || TDPKitHelper.getActivity() == null || TDPKitHelper.getActivity().getCurrentFocus() == null)
            return;

        InputMethodManager imm = (InputMethodManager)TDPKitHelper.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(TDPKitHelper.getActivity().getCurrentFocus().getWindowToken(), 0);

        // detach the done button's listener
        Button btnDone = (Button)TDPKitHelper.getActivity().findViewById(R.id.tdpkit_done_button);
        if(btnDone != null) {
            btnDone.setOnClickListener(null);
        }

        // Detaching here lets openKeyboard attach the same layout again later.
        TDPKitManager.getInstance().getTDPKitView().getRelativeLayout().removeView(keyboardLayout);
        bKeyboardShowing = false;

        // edittext is only dereferenced when a watcher exists, which happens only after
        // openKeyboard found a non-null edittext.
        if (mTextWatcher != null) {
            edittext.removeTextChangedListener(mTextWatcher);
            mTextWatcher = null;
        }
    }

    public boolean isKeyboardShowing() {
        return bKeyboardShowing;
    }

    /**
     * Clicks on the background image also land here, but they match neither button id and so do
     * nothing. The done button sends enterPressed true with action ""; R1 sends action "R1" with
     * enterPressed false. Both then close the keyboard.
     */
    @Override
    public void onClick(View v) {

        Button btnDone = (Button)TDPKitHelper.getActivity().findViewById(R.id.tdpkit_done_button);
        if(btnDone != null && (btnDone.getId() == v.getId())) {

            final  EditText edittext = (EditText) TDPKitHelper.getActivity().findViewById(R.id.tdpkit_edittext);
            if (edittext != null) {
                TDPKitManager.getInstance().getTDPKitView().getAegisGLView().ForwardKeyboardText(edittext.getText().toString(), "", true);
            }
            closeKeyboard();
            return;
        }

        ImageButton btnR1 = (ImageButton) TDPKitHelper.getActivity().findViewById(R.id.tdpkit_R1_button);
        if(btnR1!= null && (btnR1.getId() == v.getId())) {

            final  EditText edittext = (EditText) TDPKitHelper.getActivity().findViewById(R.id.tdpkit_edittext);
            if (edittext != null) {
                TDPKitManager.getInstance().getTDPKitView().getAegisGLView().ForwardKeyboardText(edittext.getText().toString(), "R1", false);
            }
            closeKeyboard();
            return;
        }
    }

    /**
     * hintText is not used. iconFilePath, iconUrl, enterKey and keyboardTypeParm must be non-null,
     * because their methods are called. Only isPassword == 1 masks the text, while any
     * isMultipleLineEnabled > 0 turns on multi-line mode.
     */
    public void openKeyboard(final String hintText, final String defaultText, final String iconUrl, final String iconFilePath, final String enterKey, final String keyboardTypeParm, final int isMultipleLineEnabled, final int isPassword)
    {
        // Removes any watcher from a previous open, so the mTextWatcher == null check below adds
        // one fresh watcher.
        closeKeyboard();

        final boolean isMultiLineEnabled = isMultipleLineEnabled > 0;

        if(keyboardLayout != null) {

            // A view can have only one parent; addView would throw if the layout were still
            // attached somewhere.
            ViewGroup parent = (ViewGroup)keyboardLayout.getParent();
            if(parent != null) {
                parent.removeView(keyboardLayout);
            }
            TDPKitManager.getInstance().getTDPKitView().getRelativeLayout().addView(keyboardLayout);

            // The activity lookup finds the field only because the layout was just added to the
            // visible hierarchy.
            edittext = (EditText) TDPKitHelper.getActivity().findViewById(R.id.tdpkit_edittext);
            if (edittext != null) {

                if (!isMultiLineEnabled) {
                    edittext.setSingleLine(true);
                    // IME_FLAG_NO_EXTRACT_UI keeps the input method from opening its full-screen
                    // editor, so the overlay field stays in use.
                    edittext.setImeOptions(getImeOption(enterKey) |
                            EditorInfo.IME_FLAG_NO_EXTRACT_UI);

                } else {
                    edittext.setSingleLine(false);
                    edittext.setMaxLines(3);
                }

                if (keyboardTypeParm.equals("numeric")) {
                    edittext.setRawInputType(InputType.TYPE_CLASS_NUMBER);
                } else if (keyboardTypeParm.equals("email")) {
                    edittext.setInputType(
                            InputType.TYPE_CLASS_TEXT |
                                    InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
                } else {
                    edittext.setRawInputType(InputType.TYPE_CLASS_TEXT);
                }

                edittext.setText(defaultText);
                if (1 == isPassword)
                    edittext.setTransformationMethod(new PasswordTransformationMethod());
                else
                    edittext.setTransformationMethod(null);

                // Places the cursor after the default text.
                edittext.setSelection(edittext.getText().length());

                if (mTextWatcher == null) {
                    mTextWatcher = new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                        }

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {

                        }

                        @Override
                        public void afterTextChanged(Editable s) {
                            if (edittext != null) {
                                TDPKitManager.getInstance().getTDPKitView().getAegisGLView().ForwardKeyboardText(edittext.getText().toString(), "", false);
                            }
                        }
                    };

                    edittext.addTextChangedListener(mTextWatcher);
                }

                edittext.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                        boolean done = false;

                        // In multi-line mode a hardware or soft Enter key event returns false, so
                        // the default handling applies. An IME action with no key event, and any
                        // action in single-line mode, forwards the text with enterPressed true and
                        // closes through the JNI bridge.
                        if (isMultiLineEnabled && keyEvent != null) {
                            if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                            }
                        } else {

                            TDPKitManager.getInstance().getTDPKitView().getAegisGLView().ForwardKeyboardText(edittext.getText().toString(), "", true);
                            TDPKitHelper.GetJNIBridge().closeKeyboard();
                            done = true;
                        }
                        return done;
                    }
                });

                edittext.requestFocus();


                InputMethodManager imm = (InputMethodManager) TDPKitHelper.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(edittext, 0);
            }

            //Buttons
            ImageButton btnR1 = (ImageButton) TDPKitHelper.getActivity().findViewById(R.id.tdpkit_R1_button);
            if(btnR1!= null){
                boolean bShowImage = false;
                // A local file icon takes priority. It is used only if it decodes to a bitmap;
                // otherwise the URL is tried.
                if( iconFilePath.length() > 0 ) {
                    Bitmap bm = BitmapFactory.decodeFile(iconFilePath);
                    if(bm != null) {
                        bShowImage = true;
                        btnR1.setImageBitmap(bm);
                        btnR1.setVisibility(View.VISIBLE);
                        btnR1.setOnClickListener(this);
                    }
                }
                if( !bShowImage && iconUrl.length() > 0 ) {
                    // Only URLs starting with "http" are downloaded. The button stays invisible
                    // until the download task shows it.
                    if(iconUrl.startsWith("http")) {
                        bShowImage = true;
                        new DownloadImageTask(btnR1).execute(iconUrl);
                        btnR1.setVisibility(View.INVISIBLE);
                        btnR1.setOnClickListener(this);

                    }
                }
                AegisLog.d(TAG, "nR1ImageBtnOriWidth :" + nR1ImageBtnOriWidth);

                // With no icon, the button is collapsed to width 0 and loses its listener, so it
                // takes no space and ignores taps.
                if(!bShowImage) {
                    ViewGroup.LayoutParams layoutParams = btnR1.getLayoutParams();
                    layoutParams.width = 0;
                    btnR1.setLayoutParams(layoutParams);

                    btnR1.setVisibility(View.INVISIBLE);
                    btnR1.setOnClickListener(null);
                } else {
                    ViewGroup.LayoutParams layoutParams = btnR1.getLayoutParams();

                    // Restores the width recorded in the constructor, undoing a collapse from an
                    // earlier open.
                    if(layoutParams != null) {
                        layoutParams.width = nR1ImageBtnOriWidth;
                        btnR1.setLayoutParams(layoutParams);
                    }
                }
            }

            Button btnDone = (Button) TDPKitHelper.getActivity().findViewById(R.id.tdpkit_done_button);
            if(btnDone!= null){
                // The done button is shown only in multi-line mode, where Enter does not submit.
                // In single-line mode the IME action submits, so the button is collapsed.
                if( isMultiLineEnabled ){
                    ViewGroup.LayoutParams layoutParams = btnDone.getLayoutParams();
                    layoutParams.width = nDoneButtonOriWidth;
                    btnDone.setLayoutParams(layoutParams);

                    btnDone.setVisibility(View.VISIBLE);
                } else {
                    ViewGroup.LayoutParams layoutParams = btnDone.getLayoutParams();
                    layoutParams.width = 0;
                    btnDone.setLayoutParams(layoutParams);

                    btnDone.setVisibility(View.INVISIBLE);

                }

                btnDone.setOnClickListener(this);

                btnDone.setText(getEnterKeyLabel(enterKey, isMultiLineEnabled));
            }

            ImageView bkground = (ImageView) TDPKitHelper.getActivity().findViewById(R.id.tdpkit_background_image);
            if(bkground!= null){
                bkground.setOnClickListener(this);
            }

            // Set only when the layout exists; with a null layout the method does nothing.
            bKeyboardShowing = true;
        }
    }



    /**
     * Loads the R1 icon off the UI thread. AsyncTask runs doInBackground on a worker thread and
     * onPostExecute on the UI thread, where the button may be touched.
     */
    private class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {
        ImageButton bmImage;

        public DownloadImageTask(ImageButton bmImage) {
            this.bmImage = bmImage;

            // Clears the previous icon so it is not shown while the new one loads.
            this.bmImage.setImageBitmap(null);


        }

        /**
         * Any failure, from the URL, the network or decoding, is logged and gives a null bitmap.
         */
        protected Bitmap doInBackground(String... urls) {
            String urldisplay = urls[0];
            Bitmap icon = null;
            try (InputStream in = new java.net.URL(urldisplay).openStream()) {
                icon = BitmapFactory.decodeStream(in);
            } catch (Exception e) {
                AegisLog.d("Error", e.getMessage());
                e.printStackTrace();
            }
            return icon;
        }

        /**
         * The button is made visible even when result is null, which leaves it with no image.
         */
        protected void onPostExecute(Bitmap result) {
            bmImage.setImageBitmap(result);
            bmImage.setVisibility(View.VISIBLE);
        }
    }
}
