/*
 * Builds the title bar at the top of an activity: each build method inflates one of several header
 * layouts, fills its buttons and center text, adds it to the activity's title_container view
 * group, then lays a stretched image strip over the content at the header's height. A button whose
 * listener is null finishes the activity, which gives back navigation. The inflated header is kept
 * in mMainView and the strip in mWindowCurtains. The setters act on whichever header the latest
 * build call produced, so a build method must run before them. Every build method returns this for
 * chaining.
 */
package com.lorvivia.zjh.property.views;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorvivia.zjh.property.R;
import com.lorvivia.zjh.property.ZJHPropertyApplication;

/**
 * Title封装类
 *
 */
public class TitleBuilder {

    /**
     * 主界面
     */
    private View mMainView;
    /**
     * Strip created by addWindowCurtains; each build call replaces it, and setTitlebarVisibility
     * shows or hides it together with the header.
     */
    private ImageView mWindowCurtains;
    /**
     * Activity that supplies the inflater, the title_container parent, the resources and the
     * finish() used by default back buttons.
     */
    private Activity mActivity;

    /**
     * 构造方法
     *
     * @param activity
     */
    public TitleBuilder(Activity activity) {
        this.mActivity = activity;
    }

    /**
     * 构建左侧带返回按钮的标题
     *
     * @param stringid
     * @param listener
     * @return
     */
    public TitleBuilder buildLeftBackTitle(int stringid,
                                           View.OnClickListener listener) {
        // Resolves the string through the application instance, then passes -1 so the back icon
        // from the layout is kept.
        return buildLeftImageTitle(
                -1,
                ZJHPropertyApplication.getInstance().getString(
                        stringid),
                listener);
    }

    /**
     * Without a listener the back button finishes the activity.
     */
    public TitleBuilder buildLeftBackTitle(int stringid) {
        return buildLeftImageTitle(
                -1,
                ZJHPropertyApplication.getInstance().getString(
                        stringid), null);
    }

    /**
     * Takes the title text as given instead of a resource id; the back button finishes the
     * activity.
     */
    public TitleBuilder buildLeftBackTitle(String cotent) {
        return buildLeftImageTitle(
                -1,
                cotent, null);
    }

    public TitleBuilder buildLeftImageTitle(int drawableid,
                                            int stringid,
                                            View.OnClickListener listener) {
        // Resource-id form of the method below; the id is turned into a string with the
        // application instance's resources.
        return buildLeftImageTitle(
                drawableid,
                ZJHPropertyApplication.getInstance().getString(
                        stringid),
                listener);
    }

    /**
     * Builds a header with one back image button and centered text; drawableid -1 keeps the icon
     * from view_title_left_back, and any other value replaces it.
     */
    public TitleBuilder buildLeftImageTitle(int drawableid,
                                            String cotent,
                                            View.OnClickListener listener) {
        // Inflated without a parent, so its size comes only from the layout params given to
        // addView below.
        mMainView = LayoutInflater.from(mActivity).inflate(
                R.layout.view_title_left_back, null);
        ImageButton backView = (ImageButton) mMainView
                .findViewById(R.id.ib_back);
        if (drawableid != -1) {
            backView.setImageResource(drawableid);
        }
        // A null listener means plain back navigation: the click finishes mActivity.
        if (listener == null) {
            backView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mActivity.finish();
                }
            });
        } else {
            backView.setOnClickListener(listener);
        }
        TextView centerTextView = (TextView) mMainView.findViewById(R.id.title_center_text);
        centerTextView.setText(cotent);

        // The activity's layout must already contain a ViewGroup with id title_container, so
        // setContentView has to run before any build method; otherwise the RuntimeException below
        // is thrown.
        View parent = mActivity.findViewById(R.id.title_container);
        if (parent != null && parent instanceof ViewGroup) {
            ViewGroup vp = (ViewGroup) parent;
            // The header gets the fixed public_title_height in pixels, and the same number is
            // passed on as the strip's Y offset.
            int height = mActivity.getResources().getDimensionPixelSize(R.dimen.public_title_height);
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
            // addView appends, so a second build call adds another header after the first instead
            // of replacing it, and the fields then refer only to the newest one.
            vp.addView(mMainView, params);
            addWindowCurtains(height);
        } else {
            throw new RuntimeException("layout must have a ViewGroup View with id title_container");
        }
        return this;
    }
    
    /**
     * 左侧是图标，右侧是文字
     * @param leftImageResId
     * @param rightTextResId
     * @param center_title
     * @param listener
     * @return
     */
    public TitleBuilder buildLeftImageRightButtonTitle(int leftImageResId, int rightTextResId,
                                                       int center_title, View.OnClickListener listener) {
        // Variant with an image on the left and a text Button on the right, both driven by the one
        // listener.
        mMainView = LayoutInflater.from(mActivity).inflate(R.layout.view_title_left_image_right_text, null);
        ImageView backView = (ImageView) mMainView.findViewById(R.id.ib_back);
        // leftImageResId is always applied here; unlike buildLeftImageTitle there is no -1
        // default.
        backView.setImageResource(leftImageResId);

        Button rightTextView = (Button) mMainView.findViewById(R.id.tv_right);
        rightTextView.setText(rightTextResId);
        // The right button gets the listener as is, so with null it has no action while the back
        // button below still finishes the activity; a shared listener can tell the two apart by
        // v.getId() (ib_back or tv_right).
        rightTextView.setOnClickListener(listener);

        if (listener == null) {
            backView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mActivity.finish();
                }
            });
        } else {
            backView.setOnClickListener(listener);
        }
        TextView centerTextView = (TextView) mMainView
                .findViewById(R.id.title_center_text);
        // center_title is an int, so setText(int) resolves it as a string resource id.
        centerTextView.setText(center_title);

        View parent = mActivity.findViewById(R.id.title_container);
        if (parent != null && parent instanceof ViewGroup) {
            ViewGroup vp = (ViewGroup) parent;
            int height = mActivity.getResources().getDimensionPixelSize(R.dimen.public_title_height);
            ViewGroup.LayoutParams params
                    = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
            vp.addView(mMainView, params);
            addWindowCurtains(height);
        } else {
            throw new RuntimeException("layout must have a ViewGroup View with id title_container");
        }
        return this;
    }

    /**
     * 左右都是图片标题
     *
     * @param leftImgResId
     * @param title
     * @param rightImgResId
     * @param listener
     * @return
     */
    public TitleBuilder buildLeftRightImageTitle(int leftImgResId,
                                                 String title, int rightImgResId,
                                                 View.OnClickListener listener) {
        // Header with image buttons on both sides and text in the middle; the title string is used
        // as given.
        mMainView = LayoutInflater.from(mActivity).inflate(
                R.layout.view_title_left_image_right_image, null);

        ImageButton leftImageButton = (ImageButton) mMainView
                .findViewById(R.id.title_ib_left);
        leftImageButton.setImageResource(leftImgResId);
        if (listener == null) {
            leftImageButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mActivity.finish();
                }
            });
        } else {
            leftImageButton.setOnClickListener(listener);
        }

        TextView centerTextView = (TextView) mMainView
                .findViewById(R.id.title_center_text);
        centerTextView.setText(title);
        ImageButton rightImageButton = (ImageButton) mMainView
                .findViewById(R.id.title_ib_right);

        // rightImgResId -1 hides the right button: it is disabled and INVISIBLE, which keeps its
        // space in the layout, and no listener is attached.
        if (rightImgResId == -1) {
            rightImageButton.setEnabled(false);
            rightImageButton.setVisibility(View.INVISIBLE);
        } else {
            rightImageButton.setImageResource(rightImgResId);
            // Otherwise the right button shares the left one's listener, or also finishes the
            // activity when it is null; one listener sees v.getId() as title_ib_left or
            // title_ib_right.
            if (listener == null) {
                rightImageButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mActivity.finish();
                    }
                });
            } else {
                rightImageButton.setOnClickListener(listener);
            }
        }
        View parent = mActivity.findViewById(R.id.title_container);
        if (parent != null && parent instanceof ViewGroup) {
            ViewGroup vp = (ViewGroup) parent;
            // Unlike the back-title variants, the header height here follows its content, while
            // the strip is still offset by public_title_height, so the two line up only when the
            // layout's height equals that dimension.
            ViewGroup.LayoutParams params
                    = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);

            vp.addView(mMainView, params);
            int height = mActivity.getResources().getDimensionPixelSize(R.dimen.public_title_height);
            addWindowCurtains(height);
        } else {
            throw new RuntimeException("layout must have a ViewGroup View with id title_container");
        }
        return this;
    }

    /**
     * Same steps as buildLeftRightImageTitle with an int title, but it inflates
     * view_title_main_content instead.
     */
    public TitleBuilder buildMainLeftRightImageTitle(int leftImgResId,
                                                 int title, int rightImgResId,
                                                 View.OnClickListener listener) {
        mMainView = LayoutInflater.from(mActivity).inflate(
                R.layout.view_title_main_content, null);

        ImageButton leftImageButton = (ImageButton) mMainView
                .findViewById(R.id.title_ib_left);
        leftImageButton.setImageResource(leftImgResId);
        if (listener == null) {
            leftImageButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mActivity.finish();
                }
            });
        } else {
            leftImageButton.setOnClickListener(listener);
        }

        TextView centerTextView = (TextView) mMainView
                .findViewById(R.id.title_center_text);
        // title is an int, so setText(int) treats it as a string resource id.
        centerTextView.setText(title);
        ImageButton rightImageButton = (ImageButton) mMainView
                .findViewById(R.id.title_ib_right);

        if (rightImgResId == -1) {
            rightImageButton.setEnabled(false);
            rightImageButton.setVisibility(View.INVISIBLE);
        } else {
            rightImageButton.setImageResource(rightImgResId);
            if (listener == null) {
                rightImageButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mActivity.finish();
                    }
                });
            } else {
                rightImageButton.setOnClickListener(listener);
            }
        }

        View parent = mActivity.findViewById(R.id.title_container);
        if (parent != null && parent instanceof ViewGroup) {
            ViewGroup vp = (ViewGroup) parent;
            ViewGroup.LayoutParams params
                    = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);

            vp.addView(mMainView, params);
            int height = mActivity.getResources().getDimensionPixelSize(R.dimen.public_title_height);
            addWindowCurtains(height);
        } else {
            throw new RuntimeException("layout must have a ViewGroup View with id title_container");
        }
        return this;
    }

    /**
     * Overload of buildLeftRightImageTitle that takes the title as a string resource id; it
     * inflates the same layout and follows the same steps.
     */
    public TitleBuilder buildLeftRightImageTitle(int leftImgResId,
                                                 int title, int rightImgResId,
                                                 View.OnClickListener listener) {
        mMainView = LayoutInflater.from(mActivity).inflate(
                R.layout.view_title_left_image_right_image, null);

        ImageButton leftImageButton = (ImageButton) mMainView
                .findViewById(R.id.title_ib_left);
        leftImageButton.setImageResource(leftImgResId);
        if (listener == null) {
            leftImageButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mActivity.finish();
                }
            });
        } else {
            leftImageButton.setOnClickListener(listener);
        }

        TextView centerTextView = (TextView) mMainView
                .findViewById(R.id.title_center_text);
        centerTextView.setText(title);
        ImageButton rightImageButton = (ImageButton) mMainView
                .findViewById(R.id.title_ib_right);

        if (rightImgResId == -1) {
            rightImageButton.setEnabled(false);
            rightImageButton.setVisibility(View.INVISIBLE);
        } else {
            rightImageButton.setImageResource(rightImgResId);
            if (listener == null) {
                rightImageButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mActivity.finish();
                    }
                });
            } else {
                rightImageButton.setOnClickListener(listener);
            }
        }

        View parent = mActivity.findViewById(R.id.title_container);
        if (parent != null && parent instanceof ViewGroup) {
            ViewGroup vp = (ViewGroup) parent;
            ViewGroup.LayoutParams params
                    = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);

            vp.addView(mMainView, params);
            int height = mActivity.getResources().getDimensionPixelSize(R.dimen.public_title_height);
            addWindowCurtains(height);
        } else {
            throw new RuntimeException("layout must have a ViewGroup View with id title_container");
        }
        return this;
    }



    /**
     * 设置Title中间的文字
     *
     * @param stringid
     */
    public void setCenterTextViewText(int stringid) {
        // Targets the header's title_center_text; the int must name a string resource.
        setCenterTextViewText(R.id.title_center_text, stringid);
    }

    public void setCenterTextViewText(CharSequence content) {
        setCenterTextViewText(R.id.title_center_text, content);
    }

    /**
     * 设置Title中指定TextView的文字
     *
     * @param textviewId
     * @param stringid
     */
    public void setCenterTextViewText(int textviewId, int stringid) {
        // mMainView must already exist from a build call, or this throws NullPointerException; an
        // id that is missing from the header or is not a TextView is silently ignored.
        View view = mMainView.findViewById(textviewId);
        if (view != null && view instanceof TextView) {
            TextView tv = (TextView) view;
            tv.setText(stringid);
        }
    }

    public void setCenterTextViewText(int textviewId, CharSequence content) {
        View view = mMainView.findViewById(textviewId);
        if (view != null && view instanceof TextView) {
            TextView tv = (TextView) view;
            tv.setText(content);
        }
    }

    /**
     * Like the other setters, this needs a prior build call.
     */
    public void setBackgroundResource(int resId) {
        mMainView.setBackgroundResource(resId);
    }

    /**
     * Paints the header and its view_main_title_bottom_border in the same color and turns the
     * title text white whatever the color; the current header layout must contain both ids, since
     * the lookups are used without null checks.
     */
    public void setBackgroundColor(int color) {
        mMainView.setBackgroundColor(color);
        mMainView.findViewById(R.id.view_main_title_bottom_border).setBackgroundColor(color);
        TextView centerTextView = (TextView) mMainView
                .findViewById(R.id.title_center_text);
        centerTextView.setTextColor(Color.WHITE);
    }

    /**
     * Checks both fields for null, so it may be called before any build; header and strip always
     * change together, e.g. View.GONE hides both.
     */
    public void setTitlebarVisibility(int visibility) {
        if (mMainView != null) {
            mMainView.setVisibility(visibility);
        }
        if(mWindowCurtains != null) {
            mWindowCurtains.setVisibility(visibility);
        }
    }

    /**
     * Creates a new strip on each call and adds it with addContentView, which layers it over the
     * activity's content instead of putting it inside title_container; setY moves it down by
     * marginTop pixels, the header height passed by every build method.
     */
    private void addWindowCurtains(int marginTop) {
        mWindowCurtains = new ImageView(mActivity);
        mWindowCurtains.setImageResource(R.drawable.img_top_half_normal);
        // FIT_XY stretches the drawable to fill the view's bounds, here the full width, without
        // keeping its aspect ratio.
        mWindowCurtains.setScaleType(ImageView.ScaleType.FIT_XY);
        LinearLayout.LayoutParams params
                = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        mWindowCurtains.setY(marginTop);
        mActivity.addContentView(mWindowCurtains, params);
    }
}
