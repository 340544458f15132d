/*
 * Custom title bar that inflates its layout into itself, reads bar height, background image and
 * colour from XML attributes, and forwards clicks on its three buttons to one registered listener.
 * Callers set text, images and title through setters, which change the buttons' look at once.
 * Whether each button is visible is only worked out when update is called, from the stored image
 * ids and texts, so update should follow the setters. Background colour and image go to the inner
 * background view rather than to this layout itself.
 */
package org.zalvador.satellite.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.imagedemo.R;

import org.zalvador.satellite.utils.WLog;

/**
 * 通用的TitleBar
 * 带左按钮，右按钮，title，背景，点击事件回调
 */

public class TitleBar extends RelativeLayout{
    /**
     * Image ids use -1 for none; as plain int fields they start at 0, so until the matching setter
     * runs, update treats that button as having an image.
     */
    int leftButtonImgId;//左边按钮
    String leftButtonTxt;
    int rightButtonImgId;//右边按钮
    int rightButton2ImgId;//右边第二按钮
    String rightButtonTxt;
    String title;//标题
    int backgroundImgId;//背景图片
    int backgroundColor;//背景颜色
    Context mContext;

    /**
     * The single click receiver; null until setTitleBarClickListener is called, and every button
     * handler checks for null, so clicks before then do nothing.
     */
    ITitleBarClickListener titleBarInfc;
    Button leftButton;
    Button rightButton;
    Button rightButton2;

    TextView titleTextView;

    RelativeLayout mBackground;

    /**
     * Callbacks the three buttons forward to, one method per button.
     */
    public interface ITitleBarClickListener {
        /**
         * 左按钮点击事件
         */
        public void leftButtonClick();

        /**
         * 右按钮点击事件
         */
        public void rightButtonClick();

        /**
         * 右按钮2点击事件
         */
        public void rightButton2Click();

    }

    public TitleBar(final Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        // Inflates with this as parent, so the lookups below find the layout's children; it has to
        // come before every findViewById here.
        LayoutInflater.from(getContext()).inflate(R.layout.widget_title_bar, this);
        // 左按钮
        leftButton = (Button) findViewById(R.id.bt_left_titlebar);
        leftButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (titleBarInfc != null) {
                    titleBarInfc.leftButtonClick();
                }
            }
        });

        //右按钮
        rightButton = (Button) findViewById(R.id.bt_right_titlebar);
        rightButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (titleBarInfc != null) {
                    titleBarInfc.rightButtonClick();
                }
            }
        });
        //右按钮2
        rightButton2 = (Button) findViewById(R.id.bt_right2_titlebar);
        rightButton2.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (titleBarInfc != null) {
                    titleBarInfc.rightButton2Click();
                }
            }
        });
        //中间文本
        titleTextView = (TextView) findViewById(R.id.tv_txt_titlebar);
        //背景
        mBackground = (RelativeLayout) findViewById(R.id.titlebar_background);

        // Without a height the layout's own stays.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.TitleBar);
        // getDimension yields pixels as a float; the cast further down truncates it, so 47.9 px
        // becomes 47.
        float height = typedArray.getDimension(R.styleable.TitleBar_barHeight, mBackground.getLayoutParams().height);
        // -1 marks that no barBackground attribute was given.
        int backgroudImgId = typedArray.getResourceId(R.styleable.TitleBar_barBackground, -1);
        int backgroudColor = typedArray.getColor(R.styleable.TitleBar_barBackgroundColor, context.getResources().getColor(R.color.color_titlebar_background));
        View vrView = findViewById(R.id.titlebar_background);
        ViewGroup.LayoutParams params = vrView.getLayoutParams();
        // A background image shows in place of the colour; a colour shown is kept for
        // getBackgroundColor.
        if (backgroudImgId != -1) {
            vrView.setBackgroundResource(backgroudImgId);
        } else {
            // Goes to the override of setBackgroundColor, which paints mBackground, so mBackground
            // must already be found at this point.
            setBackgroundColor(backgroudColor);
        }
        params.height = (int) height;
        vrView.setLayoutParams(params);

        typedArray.recycle();
    }

    public ITitleBarClickListener getTitleBarClickListener() {
        return titleBarInfc;
    }

    public void setTitleBarClickListener(ITitleBarClickListener mMyTitleBarInfc) {
        this.titleBarInfc = mMyTitleBarInfc;
    }

    public String getLeftButtonTxt() {
        return leftButtonTxt;
    }

    /**
     * Null or empty text clears the label; the button's visibility only changes on the next
     * update.
     */
    public void setLeftButtonTxt(String mLeftButtonTxt) {
        this.leftButtonTxt = mLeftButtonTxt;
        if (TextUtils.isEmpty(mLeftButtonTxt)) {
            leftButton.setText("");
        } else {
            leftButton.setText(mLeftButtonTxt);
        }
    }

    public String getRightButtonTxt() {
        return rightButtonTxt;
    }

    public void setRightButtonTxt(String mRightButtonTxt) {
        this.rightButtonTxt = mRightButtonTxt;
        if (TextUtils.isEmpty(mRightButtonTxt)) {
            rightButton.setText("");
        } else {
            rightButton.setText(mRightButtonTxt);
        }
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String mTitle) {
        this.title = mTitle;
        if (titleTextView != null) {
            titleTextView.setText(mTitle);
        }
        titleTextView.setVisibility(VISIBLE);
    }

    /**
     * -1 makes the button background transparent; any other value is used as a drawable resource
     * id. The stored id later drives update.
     */
    public void setLeftButtonImgId(int mLeftButtonImgId) {
        this.leftButtonImgId = mLeftButtonImgId;
        if (mLeftButtonImgId == -1) {
            leftButton.setBackgroundResource(android.R.color.transparent);
        } else {
            leftButton.setBackgroundResource(mLeftButtonImgId);
        }
    }

    public void setRightButtonImgId(int mRightButtonImgId) {
        this.rightButtonImgId = mRightButtonImgId;
        if (mRightButtonImgId == -1) {
            rightButton.setBackgroundResource(android.R.color.transparent);
        } else {
            rightButton.setBackgroundResource(mRightButtonImgId);
        }
    }

    /**
     * Same rule as the other image setters; this button has no text, so its id alone decides its
     * visibility in update.
     */
    public void setRightButton2ImgId(int mRightButtonImgId) {
        this.rightButton2ImgId = mRightButtonImgId;
        if (mRightButtonImgId == -1) {
            rightButton2.setBackgroundResource(android.R.color.transparent);
        } else {
            rightButton2.setBackgroundResource(mRightButtonImgId);
        }
    }

    public int getBackgroundImgId() {
        return backgroundImgId;
    }

    public void setBackgroundImgId(int mBackgroundImgId) {
        this.backgroundImgId = mBackgroundImgId;
        // Applies to the inner background view; a zero id clears its background, as Android's
        // setBackgroundResource does for 0.
        mBackground.setBackgroundResource(mBackgroundImgId);
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    /**
     * Overrides the View method so colours land on the inner background view and are kept for
     * getBackgroundColor.
     */
    @Override
    public void setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
        mBackground.setBackgroundColor(this.backgroundColor);
    }

    /**
     * A button is hidden when it has neither an image (id -1) nor text; for example, left id -1
     * with text "Back" stays visible. INVISIBLE rather than GONE keeps each hidden button's space
     * in the layout.
     */
    public void update() {
        if (leftButtonImgId == -1 && TextUtils.isEmpty(leftButtonTxt)) {
            leftButton.setVisibility(View.INVISIBLE);
        } else {
            leftButton.setVisibility(View.VISIBLE);
        }
        if (rightButtonImgId == -1 && TextUtils.isEmpty(rightButtonTxt)) {
            rightButton.setVisibility(View.INVISIBLE);
        } else {
            rightButton.setVisibility(View.VISIBLE);
        }
        WLog.i("mytest", rightButton2ImgId + ":rightButton2ImgId");
        if (rightButton2ImgId == -1) {
            rightButton2.setVisibility(View.INVISIBLE);
        } else {
            rightButton2.setVisibility(View.VISIBLE);
        }
    }
}
