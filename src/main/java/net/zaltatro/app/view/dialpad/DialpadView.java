/*
 * Builds a phone dial pad by inflating a layout that holds twelve key views, a digits field, a
 * delete button and a voicemail button, and it registers itself as the press listener of every
 * key. When a key gains focus, onKeyFocusChange maps its view id to a symbol and passes it to
 * pressKey. pressKey plays a sound, applies the optional length cap and inserts the symbol at the
 * cursor. A click on the delete button removes one character and a long click clears the field.
 * Every edit reaches afterTextChanged, which forwards the field's Editable to the
 * OnDigitsChangedListener if one is set.
 */
package net.zaltatro.app.view.dialpad;

import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.accessibility.AccessibilityManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.zaltatro.shanyu.R;
import app.util.SoundPlayer;
import app.core.common.widget.key.DialKeyView;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Locale;

public class DialpadView extends LinearLayout implements DialKeyView.OnPressedListener, View.OnClickListener,
        View.OnLongClickListener, TextWatcher {

    public interface OnDigitsChangedListener {

        void onDigitsChanged(Editable s);
    }

    public OnDigitsChangedListener textChangedListener;
    /**
     * Order matters here: for the first ten entries, initKeys uses the position both as the digit
     * shown and as the index into its letter-string array.
     */
    public final int[] keyIds = new int[]{
            R.id.zero, R.id.one, R.id.two, R.id.three, R.id.four, R.id.five, R.id.six,
            R.id.seven, R.id.eight, R.id.nine, R.id.star, R.id.pound,
    };

    public View contentView;
    public ImageView voiceMailButton;
    public EditText digitsField;
    public ImageButton deleteButton;

    /**
     * Zero or less means there is no length cap; the default is -1.
     */
    public int maxLength = -1;

    public DialpadView(Context context) {
        this(context, null);
    }

    public DialpadView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DialpadView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        final int offsetPixels = getResources().getDimensionPixelSize(R.dimen.dialpad_key_button_translate_y);
        final int orientation = getResources().getConfiguration().orientation;
        final Locale locale = Locale.getDefault();
        final int layoutDirection = TextUtils.getLayoutDirectionFromLocale(locale);
        contentView = LayoutInflater.from(context).inflate(R.layout.dialpad_view_unthemed,
                this, true);
        voiceMailButton = (ImageView) contentView.findViewById(R.id.dialpad_key_voicemail);
        digitsField = (EditText) contentView.findViewById(R.id.digits);
        deleteButton = (ImageButton) contentView.findViewById(R.id.deleteButton);

        // Only the delete button is wired to this view's click handlers, so onClick and
        // onLongClick act as the delete actions.
        deleteButton.setOnClickListener(this);
        deleteButton.setOnLongClickListener(this);

        digitsField.addTextChangedListener(this);

        initKeys();

        final AccessibilityManager accessibilityManager = (AccessibilityManager) getContext().getSystemService(Context.ACCESSIBILITY_SERVICE);
        if (accessibilityManager.isEnabled()) {
            digitsField.setSelected(true);
        }
    }

    public final void initKeys() {
        // Letter strings for each key, in the same order as keyIds
        final int[] buttonTexts = new int[]{
                R.string.dialpad_0_letters, R.string.dialpad_1_letters, R.string.dialpad_2_letters,
                R.string.dialpad_3_letters, R.string.dialpad_4_letters, R.string.dialpad_5_letters,
                R.string.dialpad_6_letters, R.string.dialpad_7_letters, R.string.dialpad_8_letters,
                R.string.dialpad_9_letters, R.string.dialpad_star_letters, R.string.dialpad_pound_letters
        };
        final Resources resources = getContext().getResources();
        final NumberFormat nf = DecimalFormat.getInstance(Locale.ENGLISH);
        for (int i = 0; i < keyIds.length; i++) {
            DialKeyView dialKeyView = (DialKeyView) contentView.findViewById(keyIds[i]);
            TextView numberTextView = (TextView) dialKeyView.findViewById(R.id.dialpad_key_number);
            TextView lettersTextView = (TextView) dialKeyView.findViewById(R.id.dialpad_key_letters);
            String numberString;
            String descriptionString;
            dialKeyView.setOnPressedListener(this);
            // Star and pound take their symbol from resources and use that symbol alone as the
            // content description.
            if (keyIds[i] == R.id.pound) {
                numberString = resources.getString(R.string.dialpad_pound_number);
                descriptionString = numberString;
            } else if (keyIds[i] == R.id.star) {
                numberString = resources.getString(R.string.dialpad_star_number);
                descriptionString = numberString;
            } else {
                // For keys zero to nine the loop index is the digit, and the English locale keeps
                // it in ASCII digits whatever the device locale is. Example: i = 7 gives "7" and a
                // description of "7," followed by that key's letters.
                numberString = nf.format(i);
                descriptionString = numberString + "," + resources.getString(buttonTexts[i]);
            }
            numberTextView.setText(numberString);

            if (Build.VERSION.SDK_INT >= 21) {
                numberTextView.setElegantTextHeight(false);
            }
            dialKeyView.setContentDescription(descriptionString);
            // A key layout may have no letters view, so the letters are set only when one is
            // found.
            if (lettersTextView != null) {
                lettersTextView.setText(resources.getString(buttonTexts[i]));

            }
        }

        ((DialKeyView) findViewById(R.id.one))
                .setLongHoverContentDescription(resources.getText(R.string.description_voicemail_button));
        ((DialKeyView) findViewById(R.id.zero))
                .setLongHoverContentDescription(resources.getText(R.string.description_image_button_plus));
    }

    public ImageButton getDeleteButton() {
        return deleteButton;
    }

    public EditText getDigits() {
        return digitsField;
    }

    public ImageView getVoiceMail() {
        return voiceMailButton;
    }

    @Override
    public void onClick(View view) {
        // Each click delivered here deletes one character before the cursor.
        deleteAtCursor();
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
    }

    @Override
    public boolean onLongClick(View view) {
        if (digitsField != null) {
            digitsField.setText("");
        }
        // Returning false reports the long click as not consumed.
        return false;
    }

    public void setCanDigitsBeEdited(boolean canBeEdited) {
        final EditText digits = (EditText) findViewById(R.id.digits);
        findViewById(R.id.deleteButton).setVisibility(canBeEdited ? View.VISIBLE
                : View.GONE);
        digits.setClickable(canBeEdited);
        digits.setLongClickable(canBeEdited);
        digits.setFocusableInTouchMode(canBeEdited);
        digits.setCursorVisible(false);
    }

    public void setMaxLength(int length) {
        maxLength = length;
    }

    public void setOnTextChangedListener(OnDigitsChangedListener listener) {
        this.textChangedListener = listener;
    }

    public void setShowVoicemailButton(boolean show) {
        View view = findViewById(R.id.dialpad_key_voicemail);
        if (view != null) {
            // INVISIBLE keeps the button's space in the layout while it is hidden.
            view.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
        }
    }

    @Override
    public boolean onHoverEvent(MotionEvent event) {
        // Always consume hover events so that the view below won't receive them.
        return true;
    }


    @Override
    public void onKeyFocusChange(View view, boolean focused) {
        // Only a key gaining focus types a symbol; losing focus does nothing, and ids not listed
        // below are ignored.
        if (focused) {
            final int id = view.getId();
            if (id == R.id.zero) {
                pressKey("0");
            } else if (id == R.id.one) {
                pressKey("1");
            } else if (id == R.id.two) {
                pressKey("2");
            } else if (id == R.id.three) {
                pressKey("3");
            } else if (id == R.id.four) {
                pressKey("4");
            } else if (id == R.id.five) {
                pressKey("5");
            } else if (id == R.id.six) {
                pressKey("6");
            } else if (id == R.id.seven) {
                pressKey("7");
            } else if (id == R.id.eight) {
                pressKey("8");
            } else if (id == R.id.nine) {
                pressKey("9");
            } else if (id == R.id.star) {
                pressKey("*");
            } else if (id == R.id.pound) {
                pressKey("#");
            }
        }

    }


    /**
     * Empty hooks required by TextWatcher; only the after-change callback is used.
     */
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        if (textChangedListener != null) {
            // Passes the field's live Editable, so a listener that edits it changes the field and
            // triggers this callback again.
            textChangedListener.onDigitsChanged(s);
        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    public final void insertAtCursor(String input) {
        // Works on the trimmed text and clamps the cursor to its length, because trimming can
        // leave the old cursor past the end. Example: "123" with the cursor at 1 and input "9"
        // becomes "1923" with the cursor at 2. Moving the cursor by one assumes a one-character
        // input, which pressKey supplies.
        StringBuilder builder = new StringBuilder(digitsField.getText().toString().trim());
        int cursor = Math.min(digitsField.getSelectionStart(), builder.length());
        builder.insert(cursor, input);
        digitsField.setText(builder.toString());
        digitsField.setSelection(cursor + 1);
    }

    public final void pressKey(String digit) {
        // The sound plays even when the cap drops the press or the field is missing.
        SoundPlayer.getInstance().play();
        if (digitsField != null) {
            if (maxLength > 0) {
                // Example: with maxLength 11 and 11 characters already present, the press is
                // ignored.
                if (digitsField.getText().toString().trim().length() < maxLength) {
                    insertAtCursor(digit);
                }
            } else {
                insertAtCursor(digit);
            }
        }
    }

    public final void deleteAtCursor() {
        SoundPlayer.getInstance().play();
        StringBuilder builder = new StringBuilder(digitsField.getText().toString().trim());
        // Uses the selection end, so when a range is selected only the character just before its
        // end is removed.
        int cursor = Math.min(digitsField.getSelectionEnd(), builder.length());
        if (cursor > 0) {// delete digit before cursor
            // Example: "1234" with the cursor at 2 becomes "134" with the cursor at 1.
            builder.delete(cursor - 1, cursor);
            digitsField.setText(builder.toString());
            digitsField.setSelection(cursor - 1);
        } else if (builder.length() != 0) {// delete last digit
            builder.delete(builder.length() - 1, builder.length());
            digitsField.setText(builder.toString());
            digitsField.setSelection(builder.length());
        }
    }
}
