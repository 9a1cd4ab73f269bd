/*
 * Builds a themed dialog with a title, a message area that can hold a custom view, and up to two
 * buttons, all on backgrounds with rounded corners. The constructor reads colors and radius from
 * the theme, inflates the layout and hides both buttons and dividers. setButton1 and setButton2
 * show a button and call updateBackground, which reshapes the dialog and button backgrounds and
 * sets the dividers from which buttons are visible. While a button is held, onTouch gives it the
 * pressed colors; onClick fires the matching listener and then dismisses. DialogShape fills a path
 * with a separate radius at each corner, sized from its view's drawing rect.
 */
package com.tutk.core.widget;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.Shape;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import com.tutk.core.R;

/**
 * Listens to its own cancel, its buttons' clicks and its buttons' touches; the touch handler only
 * repaints and leaves the action to onClick.
 */
public class Dialog extends android.app.Dialog implements DialogInterface.OnCancelListener,
        View.OnClickListener, View.OnTouchListener {

    public FrameLayout rootLayout;
    public LinearLayout messageContainer;
    public View divider1;
    public View divider2;
    public TextView messageView;
    public TextView titleView;
    public Button button1;
    public Button button2;

    /**
     * Gives the dialog background from its default color and the pressed button background from
     * its state_pressed entry.
     */
    public ColorStateList backgroundColor;
    public ColorStateList buttonTextColor;
    public int dividerColor = Color.WHITE;
    public int msgTextColor = Color.WHITE;
    public int titleTextColor = Color.BLACK;

    public DialogShape backgroundShape;
    /**
     * Corner radius in pixels for the dialog and for the bottom corners of the buttons.
     */
    public int radius = 0;

    public OnButtonClickListener button1Listener;
    public OnButtonClickListener button2Listener;

    public Dialog(Context context) {
        this(context, R.style.tutk_dialog);
    }

    public Dialog(Context context, int theme) {
        super(context, theme);

        // Reads colors and radius from the given theme style; tutkBgColor and tutkBtnTextColor
        // must have values there, because both state lists are used below without a null check.
        TypedArray ta = context.obtainStyledAttributes(theme, R.styleable.Dialog);
        backgroundColor = ta.getColorStateList(R.styleable.Dialog_tutkBgColor);
        buttonTextColor = ta.getColorStateList(R.styleable.Dialog_tutkBtnTextColor);
        dividerColor = ta.getColor(R.styleable.Dialog_tutkDividerColor, Color.WHITE);
        msgTextColor = ta.getColor(R.styleable.Dialog_tutkMsgTextColor, Color.WHITE);
        titleTextColor = ta.getColor(R.styleable.Dialog_tutkTitleTextColor, Color.BLACK);
        radius = ta.getInteger(R.styleable.Dialog_tutkRadius, 0);
        ta.recycle();

        LayoutInflater inflater =
                (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        rootLayout = (FrameLayout) inflater.inflate(R.layout.dialog, null);
        // The content view is set first, since findViewById on the dialog searches the window
        // content.
        setContentView(rootLayout);

        messageContainer = findViewById(R.id.fl_msg);

        divider1 = rootLayout.findViewById(R.id.divider1);
        divider1.setBackgroundColor(dividerColor);
        divider2 = rootLayout.findViewById(R.id.divider2);
        divider2.setBackgroundColor(dividerColor);

        button1 = (Button) rootLayout.findViewById(R.id.btn_1);
        button1.setOnTouchListener(this);
        button1.setOnClickListener(this);
        // Layout ids are replaced by enum ordinals 0 and 1, so onClick can map a view back to an
        // IDs value.
        button1.setId(IDs.BUTTON1.ordinal());
        button1.setTextColor(buttonTextColor.getDefaultColor());
        button1.setBackgroundColor(Color.TRANSPARENT);
        button2 = (Button) rootLayout.findViewById(R.id.btn_2);
        button2.setOnTouchListener(this);
        button2.setOnClickListener(this);
        button2.setId(IDs.BUTTON2.ordinal());
        button2.setBackgroundColor(Color.TRANSPARENT);
        button2.setTextColor(buttonTextColor.getDefaultColor());

        messageView = (TextView) rootLayout.findViewById(R.id.tv_msg);
        messageView.setTextColor(msgTextColor);
        titleView = (TextView) rootLayout.findViewById(R.id.tv_title);
        titleView.setTextColor(titleTextColor);

        // Buttons and dividers start hidden; setButton1 and setButton2 show them and reshape the
        // backgrounds.
        button1.setVisibility(View.GONE);
        button2.setVisibility(View.GONE);
        divider1.setVisibility(View.GONE);
        divider2.setVisibility(View.GONE);

        setOnCancelListener(this);

        updateBackground();
    }

    /**
     * Builds the root shape once and reuses it, so later calls only change its color and radius.
     * Buttons get rounded bottom corners only: a lone button takes both, and two buttons split
     * them with button1 on the left and button2 on the right. With no visible button, no button
     * shape is touched. Ends by syncing divider color and visibility.
     */
    public final void updateBackground() {
        if (backgroundShape == null) {
            backgroundShape = new DialogShape(rootLayout);
            backgroundShape.SetBackgroundColor(backgroundColor.getDefaultColor());
            backgroundShape.SetRadius(radius, radius, radius, radius);

            ShapeDrawable shapeDrawable = new ShapeDrawable();
            shapeDrawable.setShape(backgroundShape);
            rootLayout.setBackground(shapeDrawable);
        } else {
            backgroundShape.SetBackgroundColor(backgroundColor.getDefaultColor());
            backgroundShape.SetRadius(radius, radius, radius, radius);
        }

        if (button1.getVisibility() == View.GONE && button2.getVisibility() == View.VISIBLE) {
            applyNormalShape(button2, 0, 0, radius, radius);
        } else if (button2.getVisibility() == View.GONE && button1.getVisibility() == View.VISIBLE) {
            applyNormalShape(button1, 0, 0, radius, radius);
        } else if (button1.getVisibility() == View.VISIBLE
                && button2.getVisibility() == View.VISIBLE) {
            applyNormalShape(button1, 0, 0, radius, 0);
            applyNormalShape(button2, 0, 0, 0, radius);
        }

        setDividerColor(dividerColor);
    }

    /**
     * Replaces the view's background with a transparent shape of the given corner radii, in tl,
     * tr, bl, br order, and resets the text to the default button color; the view must be a
     * Button.
     */
    public final void applyNormalShape(View v, int tl, int tr, int bl, int br) {
        DialogShape buttonShape = new DialogShape(v);
        buttonShape.SetBackgroundColor(Color.TRANSPARENT);
        buttonShape.SetRadius(tl, tr, bl, br);
        ShapeDrawable shapeDrawable = new ShapeDrawable();
        shapeDrawable.setShape(buttonShape);
        v.setBackground(shapeDrawable);
        ((Button)v).setTextColor(buttonTextColor.getDefaultColor());
    }

    /**
     * Pressed look: the background comes from the pressed state of backgroundColor and the text
     * from the pressed state of buttonTextColor, each falling back to the default color when that
     * state has no entry.
     */
    public final void applyPressedShape(View v, int tl, int tr, int bl, int br) {
        DialogShape buttonShape = new DialogShape(v);
        int color = backgroundColor.getColorForState(
                new int[]{android.R.attr.state_pressed},
                backgroundColor.getDefaultColor());
        buttonShape.SetBackgroundColor(color);
        buttonShape.SetRadius(tl, tr, bl, br);
        ShapeDrawable shapeDrawable = new ShapeDrawable();
        shapeDrawable.setShape(buttonShape);
        v.setBackground(shapeDrawable);

        color = buttonTextColor.getColorForState(
                new int[]{android.R.attr.state_pressed},
                buttonTextColor.getDefaultColor());
        ((Button)v).setTextColor(color);
    }

    @Override
    public void onCancel(DialogInterface dialog) {

    }

    /**
     * A button click fires that button's listener if one is set and then dismisses in every case,
     * so a null listener just closes the dialog.
     */
    @Override
    public final void onClick(View v) {
        if (v.getId() == IDs.BUTTON1.ordinal()) {
            if (button1Listener != null) {
                button1Listener.OnButtonClick(IDs.BUTTON1);
            }
        } else if (v.getId() == IDs.BUTTON2.ordinal()) {
            if (button2Listener != null) {
                button2Listener.OnButtonClick(IDs.BUTTON2);
            }
        }
        dismiss();
    }

    /**
     * Switches a button between the pressed and normal look with the same corner rules as
     * updateBackground; returns false so the click listener still gets the events.
     */
    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        Rect rect;
        int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                if (v == button1) {
                    if (button2.getVisibility() == View.GONE) {
                        applyPressedShape(button1, 0, 0, radius, radius);
                    } else if (button2.getVisibility() == View.VISIBLE) {
                        applyPressedShape(button1, 0, 0, radius, 0);
                    }
                } else if (v == button2) {
                    if (button1.getVisibility() == View.GONE) {
                        applyPressedShape(button2, 0, 0, radius, radius);
                    } else if (button1.getVisibility() == View.VISIBLE) {
                        applyPressedShape(button2, 0, 0, 0, radius);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (v == button1) {
                    if (button2.getVisibility() == View.GONE) {
                        applyNormalShape(button1, 0, 0, radius, radius);
                    } else if (button2.getVisibility() == View.VISIBLE) {
                        applyNormalShape(button1, 0, 0, radius, 0);
                    }
                } else if (v == button2) {
                    if (button1.getVisibility() == View.GONE) {
                        applyNormalShape(button2, 0, 0, radius, radius);
                    } else if (button1.getVisibility() == View.VISIBLE) {
                        applyNormalShape(button2, 0, 0, 0, radius);
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (v == button1) {
                    // getDrawingRect is in the button's own coordinates, like event.getX and getY;
                    // moving outside it drops the pressed look, and moving back in does not
                    // restore it.
                    rect = new Rect();
                    v.getDrawingRect(rect);
                    if (event.getX() < rect.left || event.getX() > rect.right || event.getY() < rect.top || event.getY() > rect.bottom) {
                        if (button2.getVisibility() == View.GONE) {
                            applyNormalShape(button1, 0, 0, radius, radius);
                        } else if (button2.getVisibility() == View.VISIBLE) {
                            applyNormalShape(button1, 0, 0, radius, 0);
                        }
                    }
                } else if (v == button2) {
                    rect = new Rect();
                    v.getDrawingRect(rect);
                    if (event.getX() < rect.left || event.getX() > rect.right || event.getY() < rect.top || event.getY() > rect.bottom) {
                        if (button1.getVisibility() == View.GONE) {
                            applyNormalShape(button2, 0, 0, radius, radius);
                        } else if (button1.getVisibility() == View.VISIBLE) {
                            applyNormalShape(button2, 0, 0, 0, radius);
                        }
                    }
                }
                break;
            default:
                break;
        }
        return false;
    }

    /**
     * Applies alpha 0-255 to every state of the background list, including the pressed color used
     * for the buttons.
     */
    public void setAlpha(int alpha) {
        backgroundColor = backgroundColor.withAlpha(alpha);
        updateBackground();
    }

    public void setBackgroundColor(@ColorInt int color) {
        backgroundColor = ColorStateList.valueOf(color);
        updateBackground();
    }

    /**
     * A null caption keeps the layout's text, and the listener may be null; showing the button
     * changes the corners and dividers, hence updateBackground.
     */
    public void setButton1(String caption, OnButtonClickListener listener) {
        if (caption != null)
            button1.setText(caption);
        button1Listener = listener;
        button1.setVisibility(View.VISIBLE);
        updateBackground();
    }

    public void setButton2(String caption, OnButtonClickListener listener) {
        if (caption != null)
            button2.setText(caption);
        button2Listener = listener;
        button2.setVisibility(View.VISIBLE);
        updateBackground();
    }

    public void setButtonTextColor(@ColorInt int color) {
        buttonTextColor = ColorStateList.valueOf(color);
        button1.setTextColor(buttonTextColor.getDefaultColor());
        button2.setTextColor(buttonTextColor.getDefaultColor());
    }

    public void setCustomView(View view) {
        setCustomView(view, -1, -1);
    }

    /**
     * Replaces the message area's content; when either size is -1 both are ignored and the view is
     * added with default layout parameters.
     */
    public void setCustomView(View view, int width, int height) {
        messageContainer.removeAllViews();
        if (width == -1 || height == -1) {
            messageContainer.addView(view);
        } else {
            messageContainer.addView(view, width, height);
        }
    }

    /**
     * Besides the color, sets visibility: divider2 shows whenever at least one button is visible,
     * and divider1 only when both are.
     */
    public void setDividerColor(int color) {
        divider1.setBackgroundColor(color);
        divider2.setBackgroundColor(color);

        if (button1.getVisibility() == View.GONE && button2.getVisibility() == View.GONE) {
            divider1.setVisibility(View.GONE);
            divider2.setVisibility(View.GONE);
        } else if (button1.getVisibility() == View.VISIBLE && button2.getVisibility() == View.GONE) {
            divider1.setVisibility(View.GONE);
            divider2.setVisibility(View.VISIBLE);
        } else if (button1.getVisibility() == View.GONE && button2.getVisibility() == View.VISIBLE) {
            divider1.setVisibility(View.GONE);
            divider2.setVisibility(View.VISIBLE);
        } else if (button1.getVisibility() == View.VISIBLE && button2.getVisibility() == View.VISIBLE) {
            divider1.setVisibility(View.VISIBLE);
            divider2.setVisibility(View.VISIBLE);
        }
    }

    public void setMessage(String message) {
        messageView.setText(message);
    }

    public void setRadius(int radius) {
        this.radius = radius;
        updateBackground();
    }

    public void setTextColor(int color) {
        messageView.setTextColor(color);
    }

    @Override
    public void setTitle(@StringRes int id) {
        setTitle(getContext().getString(id));
    }

    @Override
    public void setTitle(@Nullable CharSequence title) {
        // A null title hides the title view; any other text, even an empty one, shows it.
        titleView.setVisibility(title == null ? View.GONE : View.VISIBLE);
        titleView.setText(title == null ? "" : title);
    }

    /**
     * The ordinals double as the view ids given to the two buttons.
     */
    public enum IDs {
        BUTTON1,
        BUTTON2,
    }

    public interface OnButtonClickListener {
        void OnButtonClick(IDs id);
    }

    /**
     * Fills a rectangle with a separate radius at each corner; its size comes from the view given
     * at construction, not from the bounds the drawable passes in.
     */
    public class DialogShape extends Shape {

        public int backgroundColor = Color.WHITE;
        public int topLeftRadius = 0;
        public int topRightRadius = 0;
        public int bottomLeftRadius = 0;
        public int bottomRightRadius = 0;
        public View view;

        public DialogShape(View view) {
            this.view = view;
        }

        public void SetBackgroundColor(int color) {
            backgroundColor = color;
        }

        public void SetRadius(int tl, int tr, int bl, int br) {
            topLeftRadius = tl;
            topRightRadius = tr;
            bottomLeftRadius = bl;
            bottomRightRadius = br;
        }

        @Override
        public void draw(Canvas canvas, Paint paint) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(backgroundColor);

            Rect rect = new Rect();
            this.view.getDrawingRect(rect);

            RectF rf;

            // The path runs clockwise from the top-left: each corner arc uses a square of side
            // twice its radius inside that corner, and arcTo joins it to the previous point with a
            // straight line. Radius 12 on a 300 by 200 rect gives a top-left square from (0,0) to
            // (24,24), swept from 180 to 270 degrees, that is from (0,12) to (12,0).
            Path path = new Path();

            rf = new RectF(rect);
            rf.right = rect.left + topLeftRadius * 2;
            rf.bottom = rect.top + topLeftRadius * 2;
            path.arcTo(rf, 180, 90);

            path.lineTo(rect.right, rect.top);

            rf = new RectF(rect);
            rf.left = rect.right - topRightRadius * 2;
            rf.bottom = rect.top + topRightRadius * 2;
            path.arcTo(rf, 270, 90);

            path.lineTo(rect.right, rect.bottom);

            rf = new RectF(rect);
            rf.left = rect.right - bottomRightRadius * 2;
            rf.top = rect.bottom - bottomRightRadius * 2;
            path.arcTo(rf, 0, 90);

            path.lineTo(rect.left, rect.bottom);

            rf = new RectF(rect);
            rf.right = rect.left + bottomLeftRadius * 2;
            rf.top = rect.bottom - bottomLeftRadius * 2;
            path.arcTo(rf, 90, 90);

            // The FILL style closes the open path back to its start when it is drawn.
            canvas.drawPath(path, paint);
        }
    }
}
