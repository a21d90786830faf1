/*
 * A row or grid of feature buttons for a channel view, built on a RecyclerView inside a
 * RelativeLayout. Callers build the list of FeatureData entries through the chained add, set and
 * replace methods, then call refresh(). refresh() optionally sorts by weight, compares the list
 * against a private snapshot, and rebinds the adapter only if something changed. The adapter reads
 * the shared features list directly and picks each icon and label from the feature id plus the
 * enabled, checked, dark and style flags. It sizes items either with a fixed width (style 2) or
 * with spacing from computeItemSpacing (style 1). Clicks on enabled entries go to the
 * FeatureClickListener, and each draw pass notifies the DrawListener.
 */
package com.jaltatia.vms.ui.common;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jaltatia.vms.R;

import com.jaltatia.foundation.DisplayUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class FeatureController extends RelativeLayout {
    public static final String TAG = FeatureController.class.getSimpleName();

    private RecyclerView recyclerView;

    private Context context;
    private FeatureAdapter adapter;

    /**
     * Entries in display order. The adapter indexes into this list directly, so changes show only
     * after refresh() or another adapter notify.
     */
    private List<FeatureData> features;
    /**
     * Copy of features as of the last refresh(), kept only to detect whether a rebind is needed;
     * it is never shown.
     */
    private List<FeatureData> snapshot;

    private FeatureClickListener clickListener;
    private DrawListener drawListener;

    /**
     * A color resource id, not a color value: onBindViewHolder resolves it through
     * getResources().getColor.
     */
    private int labelColor = R.color.text_black_28;
    private boolean dark = true;
    /**
     * Style 1 inflates the preview item layout and spaces items through computeItemSpacing; any
     * other value inflates the album layout, and style 2 also forces every item to itemWidth.
     */
    private int style = 2;
    private int itemWidth;
    /**
     * These four are in dp and are converted to px by computeItemSpacing and onBindViewHolder.
     */
    private int edgeMargin = 16, minGap = 10, maxGap = 40, itemSize = 44;
    private int iconImageSize = 32;
    /**
     * Output of computeItemSpacing in px: [0] is the outer margin at each end of the row, and [1]
     * is half the gap between two icons.
     */
    private int[] margins;

    private boolean sortByWeight = false;

    /**
     * Set to true by computeItemSpacing when the icons could not fit at the minimum gap and the
     * spacing had to be recomputed.
     */
    public boolean tightSpacing = false;

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Runs after this view draws itself, so the listener hears about every redraw of the bar.
        if (drawListener != null) {
            drawListener.onFeatureDraw();
        }
    }

    // 计算首尾边距和图标间距（px），结果存入 margins
    private void computeItemSpacing(int itemCount) {
        // Reset on each call, because the result depends on the current item count.
        tightSpacing = false;
        int _edgeMargin /*px*/ = DisplayUtils.dpToPx(edgeMargin, getContext());
        int totalItemWidth /*px*/ = DisplayUtils.dpToPx(itemSize, getContext()) * itemCount;
        int remain = DisplayUtils.getScreenSize(getContext())[0] - totalItemWidth;
        // This gap shares the leftover width evenly between items after both edge margins;
        // Math.max keeps the divisor at 1 for a single item. Example, assuming a 1080 px wide
        // screen where dpToPx triples: 5 items of 132 px leave 420 px, and (420 - 2*48) / 4 = 81
        // px. That is inside the 30..120 px range, so margins become [48, 40].
        int _itemSpacing = (remain - _edgeMargin * 2) / Math.max(itemCount - 1, 1);
        int _minGap = DisplayUtils.dpToPx(minGap, getContext());
        int _maxGap = DisplayUtils.dpToPx(maxGap, getContext());
        // Too few items: the gap is capped and the row is centered by putting the rest into the
        // edge margins. With 3 items on the screen above, the gap would be 294, so it becomes 120
        // and each edge gets (684 - 240) / 2 = 222.
        if (_itemSpacing > _maxGap) {
            _itemSpacing = _maxGap;
            _edgeMargin = (remain - _itemSpacing * (itemCount - 1)) / 2;
        } else if (_itemSpacing < _minGap) {
            _itemSpacing = _minGap;
            tightSpacing = true;
            remain = DisplayUtils.getScreenSize(getContext())[0] - _edgeMargin - DisplayUtils.dpToPx(itemSize, getContext()) / 2;
            int column = remain / (_itemSpacing + DisplayUtils.dpToPx(itemSize, getContext()));
            _itemSpacing = remain / column - DisplayUtils.dpToPx(itemSize, getContext());
        }

        margins[0] = _edgeMargin;
        // Stored halved because each item adds half the gap on each side, so two neighbours
        // together form a full gap.
        margins[1] = _itemSpacing / 2;
    }

    /**
     * Feature ids used as switch keys in getFeatureIcon, getFeatureText and computeWeight. Display
     * order comes from weight or insertion order, not from these numbers.
     */
    public static final int CHANNEL_FEATURE_SNAPSHOT = 1;
    public static final int CHANNEL_FEATURE_RECORD = 2;
    public static final int CHANNEL_FEATURE_AUDIO = 4;
    public static final int CHANNEL_FEATURE_FISH_ORIGIN_IMAGE = 6;
    public static final int CHANNEL_FEATURE_FISH_FOUR_SPLIT_IMAGE = 7;
    public static final int CHANNEL_FEATURE_FISH_180_PANORAMA_IMAGE = 8;
    public static final int CHANNEL_FEATURE_FISH_360_PANORAMA_IMAGE = 9;
    public static final int CHANNEL_FEATURE_FISH_EXPANSION_IMAGE = 10;
    public static final int CHANNEL_FEATURE_COVER = 13;

    public static final int CHANNEL_FEATURE_CHART = 14;
    public static final int CHANNEL_FEATURE_MANUAL_ALARM = 15; // 手动报警

    public static final int CHANNEL_FEATURE_GOTO_PLAYBACK = 18; // 跳转回放

    public static final int CHANNEL_FEATURE_FISH_CYLINDER_IMAGE = 17;
    public static final int CHANNEL_FEATURE_FISH_CRUISE = 12; // 鱼眼巡航

    public static final int CHANNEL_FEATURE_CLOUD = 3;
    public static final int CHANNEL_FEATURE_FOCUS = 16;

    /**
     * Returns a drawable resource id for the entry, or 0 when featureId matches no case. The six
     * fisheye modes have three icon sets: dark, light with style 2, and light for other styles.
     */
    private int getFeatureIcon(int featureId, boolean enable, boolean checked) {
        int iconRe = 0;
        switch (featureId) {
            case CHANNEL_FEATURE_FISH_ORIGIN_IMAGE:
                if (dark) {
                    if (enable) {
                        if (checked) {
                            iconRe = R.drawable.selector_feature_controller_fish_origin_image_dark_checked;
                        } else {
                            iconRe = R.drawable.selector_feature_controller_fish_origin_image_dark;
                        }
                    } else {
                        iconRe = R.drawable.feature_controller_fish_origin_image_dark_dis;
                    }
                } else {
                    if (style == 2) {
                        if (enable) {
                            if (checked) {
                                iconRe = R.drawable.selector_fish_originally_64_light_check;
                            } else {
                                iconRe = R.drawable.selector_fish_originally_64_light;
                            }
                        } else {
                            iconRe = R.drawable.fish_originally_64_light_prs;
                        }
                    } else {
                        if (enable) {
                            if (checked) {
                                iconRe = R.drawable.selector_feature_controller_fish_origin_image_light_checked;
                            } else {
                                iconRe = R.drawable.selector_feature_controller_fish_origin_image_light;
                            }
                        } else {
                            iconRe = R.drawable.feature_controller_fish_origin_image_light_dis;
                        }
                    }
                }
                break;
            case CHANNEL_FEATURE_FISH_FOUR_SPLIT_IMAGE:
                if (dark) {
                    if (enable) {
                        if (checked) {
                            iconRe = R.drawable.selector_feature_controller_fish_four_screen_dark_checked;
                        } else {
                            iconRe = R.drawable.selector_feature_controller_fish_four_screen_dark;
                        }
                    } else {
                        iconRe = R.drawable.feature_controller_fish_four_screen_dark_dis;
                    }
                } else {
                    if (style == 2) {
                        if (enable) {
                            if (checked) {
                                iconRe = R.drawable.selector_fish_fourpoint_64_light_check;
                            } else {
                                iconRe = R.drawable.selector_fish_fourpoint_64_light;
                            }
                        } else {
                            iconRe = R.drawable.fish_fourpoint_64_light_prs;
                        }
                    } else {
                        if (enable) {
                            if (checked) {
                                iconRe = R.drawable.selector_feature_controller_fish_four_screen_light_checked;
                            } else {
                                iconRe = R.drawable.selector_feature_controller_fish_four_screen_light;
                            }
                        } else {
                            iconRe = R.drawable.feature_controller_fish_four_screen_light_dis;
                        }
                    }
                }
                break;
            case CHANNEL_FEATURE_FISH_180_PANORAMA_IMAGE:
                if (dark) {
                    if (enable) {
                        if (checked) {
                            iconRe = R.drawable.selector_feature_controller_fish_panorama_180_dark_checked;
                        } else {
                            iconRe = R.drawable.selector_feature_controller_fish_panorama_180_dark;
                        }
                    } else {
                        iconRe = R.drawable.feature_controller_fish_panorama_180_dark_dis;
                    }
                } else {
                    if (style == 2) {
                        if (enable) {
                            if (checked) {
                                iconRe = R.drawable.selector_fish_180_64_light_check;
                            } else {
                                iconRe = R.drawable.selector_fish_180_64_light;
                            }
                        } else {
                            iconRe = R.drawable.fish_180_64_light_prs;
                        }
                    } else {
                        if (enable) {
                            if (checked) {
                                iconRe = R.drawable.selector_feature_controller_fish_panorama_180_light_checked;
                            } else {
                                iconRe = R.drawable.selector_feature_controller_fish_panorama_180_light;
                            }
                        } else {
                            iconRe = R.drawable.feature_controller_fish_panorama_180_light_dis;
                        }
                    }
                }
                break;
            case CHANNEL_FEATURE_FISH_360_PANORAMA_IMAGE:
                if (dark) {
                    if (enable) {
                        if (checked) {
                            iconRe = R.drawable.selector_feature_controller_fish_panorama_360_dark_checked;
                        } else {
                            iconRe = R.drawable.selector_feature_controller_fish_panorama_360_dark;
                        }
                    } else {
                        iconRe = R.drawable.feature_controller_fish_panorama_360_dark_dis;
                    }
                } else {
                    if (style == 2) {
                        if (enable) {
                            if (checked) {
                                iconRe = R.drawable.selector_fish_360_64_light_check;
                            } else {
                                iconRe = R.drawable.selector_fish_360_64_light;
                            }
                        } else {
                            iconRe = R.drawable.fish_360_64_light_prs;
                        }
                    } else {
                        if (enable) {
                            if (checked) {
                                iconRe = R.drawable.selector_feature_controller_fish_panorama_360_light_checked;
                            } else {
                                iconRe = R.drawable.selector_feature_controller_fish_panorama_360_light;
                            }
                        } else {
                            iconRe = R.drawable.feature_controller_fish_panorama_360_light_dis;
                        }
                    }
                }
                break;
            case CHANNEL_FEATURE_FISH_EXPANSION_IMAGE:
                if (dark) {
                    if (enable) {
                        if (checked) {
                            iconRe = R.drawable.selector_feature_controller_fish_panorama_stretching_dark_checked;
                        } else {
                            iconRe = R.drawable.selector_feature_controller_fish_panorama_stretching_dark;
                        }
                    } else {
                        iconRe = R.drawable.feature_controller_fish_panorama_stretching_dark_dis;
                    }
                } else {
                    if (style == 2) {
                        if (enable) {
                            if (checked) {
                                iconRe = R.drawable.selector_fish_expand_64_light_check;
                            } else {
                                iconRe = R.drawable.selector_fish_expand_64_light;
                            }
                        } else {
                            iconRe = R.drawable.fish_expand_64_light_prs;
                        }
                    } else {
                        if (enable) {
                            if (checked) {
                                iconRe = R.drawable.selector_feature_controller_fish_panorama_stretching_light_checked;
                            } else {
                                iconRe = R.drawable.selector_feature_controller_fish_panorama_stretching_light;
                            }
                        } else {
                            iconRe = R.drawable.feature_controller_fish_panorama_stretching_light_dis;
                        }
                    }
                }
                break;
            case CHANNEL_FEATURE_FISH_CYLINDER_IMAGE:
                if (dark) {
                    if (enable) {
                        if (checked) {
                            iconRe = R.drawable.selector_feature_controller_fish_cylinder_dark_checked;
                        } else {
                            iconRe = R.drawable.selector_feature_controller_fish_cylinder_dark;
                        }
                    } else {
                        iconRe = R.drawable.feature_controller_fish_cylinder_dark_dis;
                    }
                } else {
                    if (style == 2) {
                        if (enable) {
                            if (checked) {
                                iconRe = R.drawable.selector_fish_annular_64_light_check;
                            } else {
                                iconRe = R.drawable.selector_fish_annular_64_light;
                            }
                        } else {
                            iconRe = R.drawable.fish_annular_64_light_prs;
                        }
                    } else {
                        if (enable) {
                            if (checked) {
                                iconRe = R.drawable.selector_feature_controller_fish_cylinder_light_checked;
                            } else {
                                iconRe = R.drawable.selector_feature_controller_fish_cylinder_light;
                            }
                        } else {
                            iconRe = R.drawable.feature_controller_fish_cylinder_light_dis;
                        }
                    }
                }
                break;
            // From here on, each feature has a single set of icons, whatever dark and style are.
            case CHANNEL_FEATURE_FISH_CRUISE:
                if (enable) {
                    if (checked) {
                        iconRe = R.drawable.selector_feature_controller_fish_cruising_light;
                    } else {
                        iconRe = R.drawable.selector_feature_controller_fish_cruise_light;
                    }
                } else {
                    iconRe = R.drawable.feature_controller_fish_cruise_light_dis;
                }
                break;
            case CHANNEL_FEATURE_COVER:
                if (enable) {
                    if (checked) {
                        iconRe = R.drawable.selector_feature_controller_shelter_on_light;
                    } else {
                        iconRe = R.drawable.selector_feature_controller_shelter_off_light;
                    }
                } else {
                    // Unlike the other features, the disabled cover icon still shows whether cover
                    // is on or off.
                    if (checked) {
                        iconRe = R.drawable.feature_controller_shelter_on_light_dis;
                    } else {
                        iconRe = R.drawable.feature_controller_shelter_off_light_dis;
                    }
                }
                break;

            case CHANNEL_FEATURE_SNAPSHOT:
                // The same icon is used whether checked or not, so only enabled changes it; cloud
                // below works the same way.
                if (enable) {
                    if (checked) {
                        iconRe = R.drawable.selector_feature_controller_snapshot_light;
                    } else {
                        iconRe = R.drawable.selector_feature_controller_snapshot_light;
                    }
                } else {
                    iconRe = R.drawable.feature_controller_snapshot_light_dis;
                }
                break;
            case CHANNEL_FEATURE_RECORD:
                if (enable) {
                    if (checked) {
                        iconRe = R.drawable.selector_feature_controller_recording_light;
                    } else {
                        iconRe = R.drawable.selector_feature_controller_record_light;
                    }
                } else {
                    iconRe = R.drawable.feature_controller_record_light_dis;
                }
                break;
            case CHANNEL_FEATURE_AUDIO:
                // Audio branches on checked first: checked picks the vad pair and unchecked the
                // half-duplex pair, then enabled picks the selector or the disabled drawable.
                if (checked) {
                    if (enable) {
                        iconRe = R.drawable.selector_feature_controller_audio_vad_light;
                    } else {
                        iconRe = R.drawable.feature_controller_audio_vad_light_dis;
                    }
                } else {
                    if (enable) {
                        iconRe = R.drawable.selector_feature_controller_audio_half_duplex_light;
                    } else {
                        iconRe = R.drawable.feature_controller_audio_half_duplex_light_dis;
                    }

                }
                break;
            case CHANNEL_FEATURE_CLOUD:
                if (enable) {
                    if (checked) {
                        iconRe = R.drawable.selector_feature_controller_cloud_light;
                    } else {
                        iconRe = R.drawable.selector_feature_controller_cloud_light;
                    }
                } else {
                    iconRe = R.drawable.feature_controller_cloud_light_dis;
                }
                break;
            // Focus and chart have no checked variant; only enabled matters.
            case CHANNEL_FEATURE_FOCUS:
                if (enable) {
                    iconRe = R.drawable.selector_feature_controller_focusing_light;
                } else {
                    iconRe = R.drawable.feature_controller_focusing_light_dis;
                }
                break;
            case CHANNEL_FEATURE_CHART:
                if (enable) {
                    iconRe = R.drawable.selector_feature_controller_chart_light;
                } else {
                    iconRe = R.drawable.feature_controller_chart_light_dis;
                }
                break;
            case CHANNEL_FEATURE_MANUAL_ALARM:
                if (enable) {
                    if (checked) {
                        iconRe = R.drawable.selector_feature_controller_alarming_light;
                    } else {
                        iconRe = R.drawable.selector_feature_controller_alarm_light;
                    }
                } else {
                    iconRe = R.drawable.feature_controller_alarm_light_prs;
                }
                break;
            case CHANNEL_FEATURE_GOTO_PLAYBACK:
                if (enable) {
                    iconRe = R.drawable.selector_feature_controller_goto_playback;
                } else {
                    iconRe = R.drawable.feature_controller_goto_playback_dis;
                }
                break;
        }
        return iconRe;
    }

    /**
     * Returns the localized label for the id, or an empty string for an id with no case. Only
     * audio and cover change their label with checked.
     */
    private String getFeatureText(int featureId, boolean checked) {
        String textRe = "";
        switch (featureId) {
            case CHANNEL_FEATURE_SNAPSHOT:
                textRe = context.getResources().getString(R.string.preview_feature_snapshot);
                break;
            case CHANNEL_FEATURE_RECORD:
                textRe = context.getResources().getString(R.string.preview_feature_record);
                break;
            case CHANNEL_FEATURE_CLOUD:
                textRe = context.getResources().getString(R.string.preview_feature_cloud);
                break;
            case CHANNEL_FEATURE_AUDIO:
                if (checked) {
                    textRe = context.getResources().getString(R.string.preview_feature_audio_duplex);
                } else {
                    textRe = context.getResources().getString(R.string.preview_feature_audio_half_duplex);
                }
                break;
            case CHANNEL_FEATURE_FISH_ORIGIN_IMAGE:
                textRe = context.getResources().getString(R.string.preview_feature_origin_image);
                break;
            case CHANNEL_FEATURE_FISH_FOUR_SPLIT_IMAGE:
                textRe = context.getResources().getString(R.string.preview_feature_four_screen);
                break;
            case CHANNEL_FEATURE_FISH_180_PANORAMA_IMAGE:
                textRe = context.getResources().getString(R.string.preview_feature_panorama_180);
                break;
            case CHANNEL_FEATURE_FISH_360_PANORAMA_IMAGE:
                textRe = context.getResources().getString(R.string.preview_feature_panorama_360);
                break;
            case CHANNEL_FEATURE_FISH_EXPANSION_IMAGE:
                textRe = context.getResources().getString(R.string.preview_feature_panorama_stretching);
                break;
            case CHANNEL_FEATURE_FISH_CYLINDER_IMAGE:
                textRe = context.getResources().getString(R.string.preview_feature_cylinder);
                break;
            case CHANNEL_FEATURE_FISH_CRUISE:
                textRe = context.getResources().getString(R.string.preview_feature_cruise);
                break;
            case CHANNEL_FEATURE_CHART:
                textRe = context.getResources().getString(R.string.preview_feature_chart);
                break;
            case CHANNEL_FEATURE_MANUAL_ALARM:
                textRe = context.getResources().getString(R.string.preview_feature_manual_alarm);
                break;
            case CHANNEL_FEATURE_GOTO_PLAYBACK:
                textRe = context.getResources().getString(R.string.preview_goto_playback);
                break;
            case CHANNEL_FEATURE_COVER:
                if (checked) {
                    textRe = context.getResources().getString(R.string.preview_feature_cover_on);
                } else {
                    textRe = context.getResources().getString(R.string.preview_feature_cover_off);
                }
                break;

            case CHANNEL_FEATURE_FOCUS:
                textRe = context.getResources().getString(R.string.preview_feature_focusing);
                break;
        }
        return textRe;
    }

    /**
     * One button of the bar. It is a non-static inner class, so each instance belongs to a
     * FeatureController and is created through it.
     */
    public class FeatureData {
        public int feature;
        public boolean enabled; // 是否可以点击的状态
        public boolean checked; // 功能本身的开关状态
        /**
         * Extra text drawn over the icon; it is copied to iconTextView on bind and set through
         * setFeatureLabel.
         */
        public String textOnIcon = "";
        /**
         * Sort key used by refresh() when sortByWeight is on; lower weights come first.
         */
        public int weight = 0;

        /**
         * The third argument sets checked. Weight is derived once here from the id, so writing
         * feature later leaves weight as it was.
         */
        public FeatureData(int feature, boolean enable, boolean useR) {
            this.feature = feature;
            this.enabled = enable;
            this.checked = useR;
            this.computeWeight(feature);
        }

        /**
         * Ids without a case keep weight 0 and so sort before every known feature. After them come
         * playback, cloud, cruise, audio, then the fisheye modes (all 5, which keep their relative
         * order since Collections.sort is stable), then snapshot, record, cover, alarm, chart and
         * focus.
         */
        private void computeWeight(int f) {
            switch (f) {
                case CHANNEL_FEATURE_GOTO_PLAYBACK:
                    weight = 1;
                    break;
                case CHANNEL_FEATURE_FISH_CRUISE:
                    weight = 3;
                    break;
                case CHANNEL_FEATURE_CLOUD:
                    weight = 2;
                    break;
                case CHANNEL_FEATURE_AUDIO:
                    weight = 4;
                    break;
                case CHANNEL_FEATURE_FISH_ORIGIN_IMAGE:
                case CHANNEL_FEATURE_FISH_FOUR_SPLIT_IMAGE:
                case CHANNEL_FEATURE_FISH_180_PANORAMA_IMAGE:
                case CHANNEL_FEATURE_FISH_360_PANORAMA_IMAGE:
                case CHANNEL_FEATURE_FISH_EXPANSION_IMAGE:
                case CHANNEL_FEATURE_FISH_CYLINDER_IMAGE:
                    weight = 5;
                    break;
                case CHANNEL_FEATURE_SNAPSHOT:
                    weight = 6;
                    break;
                case CHANNEL_FEATURE_RECORD:
                    weight = 7;
                    break;
                case CHANNEL_FEATURE_COVER:
                    weight = 8;
                    break;
                case CHANNEL_FEATURE_MANUAL_ALARM:
                    weight = 9;
                    break;
                case CHANNEL_FEATURE_CHART:
                    weight = 10;
                    break;
                case CHANNEL_FEATURE_FOCUS:
                    weight = 11;
                    break;
            }
        }

        @Override
        public String toString() {
            return "FeatureData{" +
                    "feature=" + feature +
                    ", enable=" + enabled +
                    ", checked=" + checked +
                    ", textOnIcon='" + textOnIcon + '\'' +
                    ", weight=" + weight +
                    '}';
        }
    }

    /**
     * Every constructor ends in init, so the view tree, adapter and lists exist before any setter
     * is used.
     */
    public FeatureController(Context context) {
        super(context);
        init(context);
    }

    public FeatureController(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public FeatureController(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Takes effect at the next refresh(), which sorts features in place.
     */
    public FeatureController setSortByWeight(boolean enable) {
        sortByWeight = enable;
        return this;
    }

    /**
     * Style, dark and label color are read only when items are created or bound. refresh() rebinds
     * only when an entry changed, so changing these alone does not redraw existing items.
     */
    public FeatureController setStyle(int style) {
        this.style = style;
        return this;
    }

    public FeatureController setLabelColor(int color) {
        labelColor = color;
        return this;
    }

    public FeatureController setDark(boolean yes) {
        dark = yes;
        return this;
    }

    /**
     * Switches to a grid with spanCount columns and keeps the same adapter; width becomes the
     * fixed item width used when style is 2.
     */
    public FeatureController setSpanCount(int spanCount, int width) {
        itemWidth = width;
        recyclerView.setLayoutManager(new GridLayoutManager(context, spanCount));
        recyclerView.requestLayout();
        return this;
    }

    private void init(Context context) {
        this.context = context;
        // Attaches the layout to this view, so the returned view is this controller and the lookup
        // searches its children.
        View view = LayoutInflater.from(context).inflate(R.layout.view_preview_feature_controller, this, true);
        recyclerView = view.findViewById(R.id.preview_feature_controller_recyclerview);
        // By default the bar is a single horizontal scrolling row.
        recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        adapter = new FeatureAdapter();
        features = new ArrayList<>();
        snapshot = new ArrayList<>();
        recyclerView.setAdapter(adapter);
        margins = new int[2];
        // The default item width for style 2 fits about 4.3 items across the screen, e.g. 1080 /
        // 4.3 = 251 px. If that leaves less than the minimum margin beside the icon width, it
        // widens to about 3.4 items per screen, 1080 / 3.4 = 317 px.
        itemWidth = (int) (DisplayUtils.getScreenSize(context)[0] / 4.3);
        if (itemWidth - getResources().getDimension(R.dimen.feature_controller_icon_width) < getResources().getDimension(R.dimen.feature_controller_icon_min_margin)) {
            itemWidth = (int) (DisplayUtils.getScreenSize(context)[0] / 3.4);
        }
    }

    /**
     * Hands over to the draw listener, which places and shows the host's next guide, as after a
     * draw of the bar.
     */
    public void showNextGuide() {
        if (drawListener != null) {
            drawListener.onFeatureDraw();
        }
    }

    /**
     * Points the user at the lens cover feature: the bar scrolls until that feature is on screen.
     */
    public void showGuide() {
        // Only the first cover entry is used; with no cover entry, nothing scrolls.
        for (int i = 0; i < features.size(); i++) {
            if (features.get(i).feature == CHANNEL_FEATURE_COVER) {
                recyclerView.smoothScrollToPosition(i);
                return;
            }
        }
    }

    public void scrollToLastFeature() {
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        // Scrolls only with a linear layout manager and only when getOrientation() returns 0
        // (horizontal). GridLayoutManager extends LinearLayoutManager, so the grid set by
        // setSpanCount also passes this check.
        if (layoutManager instanceof LinearLayoutManager && ((LinearLayoutManager) layoutManager).getOrientation() == 0) {
            recyclerView.smoothScrollToPosition(adapter.getItemCount() - 1);
        }
    }

    /**
     * Returns null when no entry has this id. Otherwise it returns the view laid out for that
     * entry's list index, or null when that position has no view on screen.
     */
    public View getFeatureView(int featureId) {
        int idx = -1;
        for (FeatureData featureData : features) {
            if (featureData.feature == featureId) {
                // Gets the index of the matching object; FeatureData does not override equals, so
                // indexOf matches this exact instance.
                idx = features.indexOf(featureData);
                break;
            }
        }

        return idx != -1 ? recyclerView.getLayoutManager().findViewByPosition(idx) : null;
    }

    // 是否为鱼眼显示模式
    public boolean isFisheyeFeature(int feature) {
        // Only the six view modes count. Cruise (12) does not, so replaceFeature treats it as an
        // ordinary entry.
        return feature == CHANNEL_FEATURE_FISH_ORIGIN_IMAGE
                || feature == CHANNEL_FEATURE_FISH_FOUR_SPLIT_IMAGE
                || feature == CHANNEL_FEATURE_FISH_180_PANORAMA_IMAGE
                || feature == CHANNEL_FEATURE_FISH_360_PANORAMA_IMAGE
                || feature == CHANNEL_FEATURE_FISH_EXPANSION_IMAGE
                || feature == CHANNEL_FEATURE_FISH_CYLINDER_IMAGE
                ;
    }

    /**
     * Replaces the first entry with featureToRemove's id. When featureToRemove is any fisheye
     * mode, it replaces the first fisheye entry of whatever mode, so switching modes needs no
     * knowledge of the current one. The new entry goes in at the same index, unchecked. With no
     * match the list is unchanged, and refresh() is needed to show the change.
     */
    public FeatureController replaceFeature(int featureToRemove, int featureToAdd, boolean featureEnable) {
        int idx = -1;
        for (FeatureData featureData : features) {
            if (featureToRemove == featureData.feature ||
                    isFisheyeFeature(featureToRemove) && isFisheyeFeature(featureData.feature)) {
                idx = features.indexOf(featureData);
                // Removing inside the for-each is followed at once by break, so the iterator is
                // not used again.
                features.remove(featureData);
                break;
            }
        }

        if (idx != -1) {
            features.add(idx, new FeatureData(featureToAdd, featureEnable, false));
        }
        return this;
    }

    /**
     * Appends enabled, unchecked entries without filtering duplicates. Like the other list and
     * entry setters, this only changes features, so refresh() must follow for the bar to update.
     */
    public FeatureController addFeatures(@NonNull int... feature) {
        for (int f : feature) {
            features.add(new FeatureData(f, true, false));
        }
        return this;
    }

    /**
     * Same as addFeatures, but every new entry gets the given checked state.
     */
    public FeatureController addCheckedFeatures(boolean check, @NonNull int... feature) {
        for (int f : feature) {
            features.add(new FeatureData(f, true, check));
        }
        return this;
    }

    /**
     * Replaces the whole list with enabled, unchecked entries in the given order.
     */
    public FeatureController setFeatures(@NonNull int... feature) {
        features.clear();
        for (int f : feature) {
            features.add(new FeatureData(f, true, false));
        }
        return this;
    }

    /**
     * Only the first entry with this id is changed, as in setFeatureChecked; the two methods below
     * change every matching entry.
     */
    public FeatureController setFeatureEnabled(int feature, boolean enabled) {
        for (FeatureData featureData : features) {
            if (featureData.feature == feature) {
                featureData.enabled = enabled;
                break;
            }
        }
        return this;
    }

    public FeatureController setFeatureChecked(int feature, boolean checked) {
        for (FeatureData featureData : features) {
            if (feature == featureData.feature) {
                featureData.checked = checked;
                break;
            }
        }
        return this;
    }

    public FeatureController setFeatureEnabledAndChecked(int feature, boolean enabled, boolean checked) {
        for (FeatureData featureData : features) {
            if (feature == featureData.feature) {
                featureData.enabled = enabled;
                featureData.checked = checked;
            }
        }
        return this;
    }

    /**
     * Also sets the text drawn over the icon of each matching entry.
     */
    public FeatureController setFeatureLabel(int feature, boolean enabled, boolean checked, String label) {
        for (FeatureData featureData : features) {
            if (feature == featureData.feature) {
                featureData.enabled = enabled;
                featureData.checked = checked;
                featureData.textOnIcon = label;
            }
        }
        return this;
    }

    public FeatureController setFeatureClickListener(FeatureClickListener clickListener) {
        this.clickListener = clickListener;
        return this;
    }

    public FeatureController setDrawListener(DrawListener listener) {
        this.drawListener = listener;
        return this;
    }

    /**
     * Sorts if enabled, then rebinds only if the list differs from the snapshot taken at the last
     * call. A size change rebuilds the snapshot; otherwise entries are compared index by index and
     * changed fields are copied over. Example: after setFeatureChecked(CHANNEL_FEATURE_RECORD,
     * true), the record entry's checked differs from its snapshot, so the snapshot is updated and
     * notifyDataSetChanged rebinds every item.
     */
    public void refresh() {
        if (sortByWeight) {
            Collections.sort(features, new Comparator<FeatureData>() {
                @Override
                public int compare(FeatureData left, FeatureData right) {
                    // Weights are 0..11, so the subtraction cannot overflow.
                    return left.weight - right.weight;
                }
            });
        }

        boolean modified = false;
        if (snapshot.size() != features.size()) {
            snapshot.clear();
            for (int i = 0; i < features.size(); i++) {
                FeatureData fData = features.get(i);
                FeatureData newData = new FeatureData(fData.feature, fData.enabled, fData.checked);
                snapshot.add(newData);
            }
            modified = true;
        } else {
            for (int i = 0; i < features.size(); i++) {
                FeatureData fData = features.get(i);
                FeatureData snapData = snapshot.get(i);
                if ((fData.feature != snapData.feature)
                        || (fData.enabled != snapData.enabled)
                        || (fData.checked != snapData.checked)
                        || fData.textOnIcon != snapData.textOnIcon) {
                    snapData.feature = fData.feature;
                    snapData.enabled = fData.enabled;
                    snapData.checked = fData.checked;
                    snapData.textOnIcon = fData.textOnIcon;
                    modified = true;
                }
            }
        }
        if (modified) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Reads features and the controller's style, dark, labelColor and spacing fields directly, so
     * it holds no data of its own.
     */
    class FeatureAdapter extends RecyclerView.Adapter<FeatureAdapter.FeatureViewHolder> {
        @NonNull
        @Override
        public FeatureViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view;
            if (style == 1) {
                view = LayoutInflater.from(context).inflate(R.layout.listitem_preview_feature_controller, parent, false);
            } else {
                view = LayoutInflater.from(context).inflate(R.layout.listitem_album_feature_controller, parent, false);
            }
            return new FeatureViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull FeatureViewHolder holder, final int position) {
            // Text, label and icon are all set on every bind because holders are reused for other
            // entries.
            holder.iconTextView.setText(features.get(position).textOnIcon);
            holder.labelTextView.setText(getFeatureText(features.get(position).feature, features.get(position).checked));
            holder.iconImageView.setImageResource(
                    getFeatureIcon(features.get(position).feature, features.get(position).enabled, features.get(position).checked));

            holder.itemView.setEnabled(features.get(position).enabled);
            // The listener looks up the holder's current adapter position at click time, because
            // the bound position can be stale after the list changes. A value of -1 means the
            // holder no longer has an item.
            holder.itemView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    int pos = holder.getAdapterPosition();
                    if (pos != -1) {
                        // Enabled is checked again here, besides setEnabled on the item view, so a
                        // disabled entry never reaches the listener.
                        if (clickListener != null && features.get(pos).enabled) {
                        	Log.d(TAG, "click position " + pos + ": " + getFeatureText(features.get(pos).feature, features.get(pos).checked));
                            clickListener.onFeatureClick(features.get(pos));
                        }
                    }
                }
            });
            ViewGroup.LayoutParams itemVGP = holder.itemView.getLayoutParams();
            // Style 2 uses the fixed itemWidth and style 1 derives widths from computeItemSpacing;
            // any other style keeps the layout's own width.
            switch (style) {
                case 2:
                    itemVGP.width = itemWidth;
                    break;
                case 1:
                    // Recomputed on every bind from the current item count, which also updates
                    // tightSpacing.
                    computeItemSpacing(getItemCount());
                    ConstraintLayout.LayoutParams icVGP = (ConstraintLayout.LayoutParams) holder.iconImageView.getLayoutParams();
                    icVGP.width = DisplayUtils.dpToPx(iconImageSize, getContext());
                    icVGP.height = DisplayUtils.dpToPx(iconImageSize, getContext());
                    holder.iconImageView.setLayoutParams(icVGP);

                    // End items carry the edge margin plus half a gap, and inner items carry a
                    // half gap on each side. In the 5-item example, margins [48, 40] give 48 + 40
                    // + 132 = 220 px at each end and 132 + 80 = 212 px inside. That totals 2*220 +
                    // 3*212 = 1076 of 1080 px, with the rest lost to integer division.
                    if (position == 0 || position == getItemCount() - 1) {
                        itemVGP.width = margins[0] + margins[1] + DisplayUtils.dpToPx(itemSize, getContext());
                    } else {
                        itemVGP.width = DisplayUtils.dpToPx(itemSize, getContext()) + margins[1] * 2;
                    }
            }
            holder.itemView.setLayoutParams(itemVGP);
            holder.labelTextView.setTextColor(getResources().getColor(labelColor));
        }

        @Override
        public int getItemCount() {
            return features.size();
        }

        class FeatureViewHolder extends RecyclerView.ViewHolder {
            TextView iconTextView;
            TextView labelTextView;
            ImageView iconImageView;

            public FeatureViewHolder(@NonNull View v) {
                super(v);
                iconTextView = v.findViewById(R.id.preview_feature_controller_on_icon_tv);
                labelTextView = v.findViewById(R.id.preview_feature_controller_item_tv);
                iconImageView = v.findViewById(R.id.preview_feature_controller_item_iv);
            }
        }
    }

    /**
     * Receives the live entry from features, so fields the listener sets change the list itself;
     * refresh() shows them.
     */
    public interface FeatureClickListener {
        void onFeatureClick(FeatureData feature);
    }

    /**
     * Called from onDraw and from showNextGuide.
     */
    public interface DrawListener {
        void onFeatureDraw();
    }
}
