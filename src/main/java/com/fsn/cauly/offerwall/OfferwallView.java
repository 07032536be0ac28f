/*
 * Shows a full-screen offerwall: start derives a scale factor and orientation from the screen
 * size, then hands this view as callback to a ResourceLoadTask. onLoadResult builds the layout
 * when given result code 0 and reports failure through notifyFailed otherwise. buildLayout stacks
 * a header with title and close button over a scrolling grid from buildItemGrid, and adds a footer
 * that starts hidden or an empty-state message. Premium items become one wide card each, and the
 * rest fill rows of three in portrait or columns of two in landscape, with every size passing
 * through scaleSize. stop recycles the bitmaps and cancels loading, while onDetachedFromWindow
 * releases the drawables.
 */
package com.fsn.cauly.offerwall;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fsn.cauly.blackdragoncore.utils.CaulyLogger;
import com.fsn.cauly.blackdragoncore.utils.LogLevel;
import com.fsn.cauly.blackdragoncore.utils.ObservableHorizontalScrollView;
import com.fsn.cauly.blackdragoncore.utils.ObservableScrollView;
import com.fsn.cauly.blackdragoncore.utils.ViewUtils;
import com.fsn.cauly.blackdragoncore.utils.ZipUtils;

import java.util.ArrayList;
import java.util.zip.ZipFile;

public class OfferwallView extends AdBaseView implements View.OnClickListener, View.OnTouchListener, AdCallback {
    /**
     * Factor from the 1080-pixel design size to this screen; it stays at its previous value,
     * initially 1.0, when start finds no usable screen size.
     */
    double scale = 1.0D;
    /**
     * Set in start: true when the width is not less than the height, so a square screen counts as
     * landscape. It selects horizontal scrolling, two cells per column, and the landscape card and
     * footer layouts.
     */
    boolean landscape = false;
    /**
     * Full offer list from setItems, split by the premium flag into wide cards and grid cells.
     */
    AdItem[] items;
    /**
     * Bitmaps for the close button, its pressed state, the reward coin and the empty state; stop
     * recycles and clears all four.
     */
    Bitmap closeImage;
    Bitmap closePressedImage;
    Bitmap coinImage;
    Bitmap emptyImage;
    /**
     * Backgrounds for overlays, cards, labels, header and footer; onDetachedFromWindow drops the
     * callbacks of all eight and clears them.
     */
    NinePatchDrawable overlayWide;
    NinePatchDrawable overlayNarrow;
    Drawable footerPressedBackground;
    NinePatchDrawable cardBackground;
    NinePatchDrawable cardFrameBackground;
    NinePatchDrawable labelBackground;
    Drawable headerBackground;
    Drawable footerBackground;
    /**
     * Non-null while a load is pending; onLoadResult and stop both clear it, and stop cancels it
     * first.
     */
    ResourceLoadTask loader;

    /**
     * Converts a design size to screen pixels, rounding to the nearest pixel. At a 720-pixel short
     * side the scale is 0.667, so 52 becomes round(34.67) = 35 and 1020 becomes 680.
     */
    private int scaleSize(int size) {
        return (int) Math.round(size * this.scale);
    }

    /**
     * Decodes the named zip entry and resizes it by scale, so a 300 x 120 image at scale 0.5
     * becomes 150 x 60. When decoding yields nothing, it returns null without scaling.
     */
    final Bitmap loadScaledBitmap(ZipFile file, String name) {
        Bitmap bitmap = ZipUtils.decodeBitmap(file, name);
        if (bitmap == null) {
            return null;
        }
        return Bitmap.createScaledBitmap(bitmap, this.scaleSize(bitmap.getWidth()), this.scaleSize(bitmap.getHeight()), true);
    }

    public OfferwallView(AdContext adContext, AdType adType) {
        super(adContext, adType);
    }

    /**
     * A null item keeps the current adItem, and loading starts either way.
     */
    @Override
    public void setItem(AdItem item) {
        if (item != null) {
            this.adItem = item;
        }

        this.start();
    }

    /**
     * Stores the list and makes its first element the current adItem. An empty array leaves adItem
     * as it was, a null array keeps the previous list, and start runs in every case.
     */
    public void setItems(AdItem[] items) {
        if (items != null) {
            this.items = items;
            if (items.length > 0) {
                this.adItem = items[0];
            }
        }

        this.start();
    }

    @Override
    public void destroy() {
        // stop needs adContext to send its closing event, so it runs before adContext is cleared.
        this.stop();
        this.adItem = null;
        this.adContext = null;
    }

    @Override
    protected void start() {
        CaulyLogger.log(LogLevel.Debug, "Start offerwall content");
        this.adContext.sendEvent(107, 0, null);
        // layouts are designed for a short screen side of 1080 pixels
        if (this.screenSize != null && this.screenSize.x > 0 && this.screenSize.y > 0) {
            // Each branch divides the shorter side by 1080. A 1080 x 1920 screen gives scale 1.0
            // in portrait, and a 1280 x 720 screen gives 720 / 1080 = 0.667 in landscape.
            if (this.screenSize.x < this.screenSize.y) {
                this.landscape = false;
                this.scale = this.screenSize.x / 1080.0D;
            } else {
                this.landscape = true;
                this.scale = this.screenSize.y / 1080.0D;
            }
        }

        CaulyLogger.log(LogLevel.Debug, "Calculated Device Scale:" + this.scale);
        // A new task is created on every start. This view is passed both as the task's owner and
        // as its callback, and the work runs on the context's executor.
        this.loader = new ResourceLoadTask(this);
        this.loader.setExecutor(this.adContext.executor);
        this.loader.setCallback(this);
        this.loader.startLoading();
    }

    @Override
    public void resume() {
    }

    @Override
    protected void stop() {
        CaulyLogger.log(LogLevel.Debug, "Stop offerwall content");
        // The null check lets stop run even when adContext is already gone.
        if (this.adContext != null) {
            this.adContext.sendEvent(108, 0, "AdWall Closed");
        }

        // Cancels a load that has not reported yet and drops the reference, so a second stop skips
        // this step.
        if (this.loader != null) {
            this.loader.cancel();
            this.loader = null;
        }

        // The null and isRecycled checks, together with clearing each field, let stop run more
        // than once. Drawables are not touched here; onDetachedFromWindow releases them.
        if (this.closeImage != null && !this.closeImage.isRecycled()) {
            this.closeImage.recycle();
            this.closeImage = null;
        }

        if (this.closePressedImage != null && !this.closePressedImage.isRecycled()) {
            this.closePressedImage.recycle();
            this.closePressedImage = null;
        }

        if (this.coinImage != null && !this.coinImage.isRecycled()) {
            this.coinImage.recycle();
            this.coinImage = null;
        }

        if (this.emptyImage != null && !this.emptyImage.isRecycled()) {
            this.emptyImage.recycle();
            this.emptyImage = null;
        }

    }

    /**
     * Code 0 counts as success, and the layout is built before notifyLoaded so the view tree is in
     * place when loading is reported. Any other code goes to notifyFailed unchanged. loader is
     * cleared in both cases, so a later stop does not cancel a finished task.
     */
    public void onLoadResult(LoadResult result) {
        int resultCode = result.getResultCode();
        if (resultCode == 0) {
            this.buildLayout();
            this.notifyLoaded();
        } else {
            this.notifyFailed(resultCode, "Failed to load AD image");
        }

        this.loader = null;
    }

    /**
     * Builds everything under a root RelativeLayout that fills this view. root holds a vertical
     * content layout with the header and the item grid, plus either the empty-state image and text
     * or the footer drawn over the content. It uses the bitmap and drawable fields as they are at
     * call time.
     */
    void buildLayout() {
        // Text sizes are in raw pixels, so they scale only through scaleSize.
        RelativeLayout root = new RelativeLayout(this.adContext.context);
        this.addView(root, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        LinearLayout content = new LinearLayout(this.adContext.context);
        // The background follows ApkLocator.darkTheme: dark gray when it is set, a fixed light
        // color otherwise.
        if (ApkLocator.darkTheme) {
            content.setBackgroundColor(Color.DKGRAY);
        } else {
            content.setBackgroundColor(-1644567);
        }

        content.setOrientation(LinearLayout.VERTICAL);
        root.addView(content, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        RelativeLayout header = new RelativeLayout(this.adContext.context);
        TextView titleView = new TextView(this.adContext.context);
        // An empty title is replaced inside adContext itself, so later readers of adContext.title
        // see the default too.
        if (TextUtils.isEmpty(this.adContext.title)) {
            this.adContext.title = "Square Offerwall";
        }

        titleView.setText("" + this.adContext.title);
        titleView.setTextColor(-9605519);
        titleView.setSingleLine(true);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.scaleSize(52));
        RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        titleParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        header.addView(titleView, titleParams);
        ImageView closeButton = new ImageView(this.adContext.context);
        closeButton.setImageBitmap(this.closeImage);
        RelativeLayout.LayoutParams closeParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // The close button is pinned to the header's right edge, while the title stays centred
        // over the full header width.
        closeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        header.addView(closeButton, closeParams);
        // Click and pressed-state touch handling go to helper listeners that receive this view.
        closeButton.setOnClickListener(new CloseClickListener(this));
        closeButton.setOnTouchListener(new ImageTouchListener(this));
        header.setBackgroundDrawable(this.headerBackground);
        content.addView(header, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
        FrameLayout itemGrid = this.buildItemGrid();
        // A null grid means there are no items at all. Then the empty-state image and message are
        // shown on root instead, and no footer is created.
        if (itemGrid == null) {
            ImageView emptyView = new ImageView(this.adContext.context);
            emptyView.setImageBitmap(this.emptyImage);
            // The fixed id lets the message below be placed under the image with a BELOW rule.
            // Both are centred in root, on top of the content layout.
            emptyView.setId(888);
            RelativeLayout.LayoutParams emptyParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            emptyParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            root.addView(emptyView, emptyParams);
            TextView emptyText = new TextView(this.adContext.context);
            emptyText.setText("리워드 게임이 준비중입니다");
            emptyText.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.scaleSize(38));
            emptyText.setTextColor(-8355195);
            RelativeLayout.LayoutParams emptyTextParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            emptyTextParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            emptyTextParams.addRule(RelativeLayout.BELOW, emptyView.getId());
            root.addView(emptyText, emptyTextParams);
        } else {
            // In landscape the horizontal scroller goes into a holder that fills the rest of
            // content and centres it horizontally; in portrait it is added straight to content.
            if (this.landscape) {
                RelativeLayout gridHolder = new RelativeLayout(this.adContext.context);
                content.addView(gridHolder, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
                RelativeLayout.LayoutParams gridParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                gridParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                gridHolder.addView(itemGrid, gridParams);
            } else {
                RelativeLayout.LayoutParams gridParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                gridParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                content.addView(itemGrid, gridParams);
            }
            if (this.landscape) {
                RelativeLayout footer = new RelativeLayout(this.adContext.context);
                // The footer starts invisible, and the listener attached to the
                // scroll view decides when to show it. In landscape it is a fixed 388 x 80 box at
                // the bottom-right corner. In portrait it is a full-width strip 90 high.
                footer.setVisibility(View.INVISIBLE);
                footer.setBackgroundDrawable(this.footerBackground);
                // The landscape footer uses a 388 x 80 design box, which at scale 0.667 becomes
                // 259 x 53 pixels.
                RelativeLayout.LayoutParams footerParams = new RelativeLayout.LayoutParams(this.scaleSize(388), this.scaleSize(80));
                footerParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                footerParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                root.addView(footer, footerParams);
                // Click and touch on the footer go to helper listeners that receive this view; the
                // label sits 70 from the footer's right edge.
                footer.setOnClickListener(new InquiryLinkClickListener(this));
                footer.setOnTouchListener(new BackgroundTouchListener(this));
                TextView inquiryView = new TextView(this.adContext.context);
                inquiryView.setIncludeFontPadding(false);
                inquiryView.setText("\uc9c0\uae09\uad00\ub828\ubb38\uc758");
                inquiryView.setTextColor(Color.WHITE);
                inquiryView.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.scaleSize(40));
                RelativeLayout.LayoutParams inquiryParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                inquiryParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                inquiryParams.addRule(RelativeLayout.CENTER_VERTICAL);
                inquiryParams.setMargins(0, 0, this.scaleSize(70), 0);
                footer.addView(inquiryView, inquiryParams);
                ((ObservableHorizontalScrollView) itemGrid).setScrollViewListener(new VisibilityCallback(this, footer));
            } else {
                RelativeLayout footer = new RelativeLayout(this.adContext.context);
                footer.setVisibility(View.INVISIBLE);
                footer.setBackgroundColor(Color.WHITE);
                // The portrait footer spans the full width at 90 design pixels high, with its text
                // 30 from the left edge.
                RelativeLayout.LayoutParams footerParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, this.scaleSize(90));
                footerParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                root.addView(footer, footerParams);
                TextView inquiryView = new TextView(this.adContext.context);
                inquiryView.setText("지급관련 문의는 터치하세요.");
                inquiryView.setTextColor(Color.BLACK);
                inquiryView.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.scaleSize(38));
                RelativeLayout.LayoutParams inquiryParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                inquiryParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                inquiryParams.addRule(RelativeLayout.CENTER_VERTICAL);
                inquiryParams.setMargins(this.scaleSize(30), 0, 0, 0);
                footer.addView(inquiryView, inquiryParams);
                footer.setOnClickListener(new InquiryButtonClickListener(this));
                ((ObservableScrollView) itemGrid).setScrollViewListener(new VisibilityListener(this, footer));
            }
        }

    }

    /**
     * Returns a scroll view holding one list: each premium item first as a wide card followed by a
     * 30 spacer, then the normal items in rows. Rows hold three cells across in portrait and two
     * cells down in landscape, with 12 spacers between cells and rows. It returns null when both
     * lists are empty and discards what it built.
     */
    private FrameLayout buildItemGrid() {
        FrameLayout scrollView;
        if (this.landscape) {
            scrollView = new ObservableHorizontalScrollView(this.adContext.context);
        } else {
            scrollView = new ObservableScrollView(this.adContext.context);
        }

        RelativeLayout container = new RelativeLayout(this.adContext.context);
        LinearLayout itemList = new LinearLayout(this.adContext.context);
        // The list runs vertically in portrait and horizontally in landscape, and each row runs
        // the other way, so a landscape row is a column of two stacked cells.
        itemList.setId(100);
        itemList.setGravity(Gravity.CENTER);
        int itemCount = 0;
        int columns = 3;
        LinearLayout row = null;
        if (this.landscape) {
            itemList.setOrientation(LinearLayout.HORIZONTAL);
            columns = 2;
        } else {
            itemList.setOrientation(LinearLayout.VERTICAL);
        }

        ArrayList<AdItem> premiumItems = this.getPremiumItemList();
        itemCount += premiumItems.size();

        for (int index = 0; index < premiumItems.size(); ++index) {
            RelativeLayout itemView = this.buildWideItem(premiumItems.get(index));
            RelativeLayout.LayoutParams itemParams;
            if (this.landscape) {
                // Wide cards fill the list's cross axis: full height in landscape, full width in
                // portrait.
                itemParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            } else {
                itemParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            }

            itemList.addView(itemView, itemParams);
            // Each card is its own click and touch target, and the tag carries the AdItem that
            // onClick reads.
            itemView.setOnClickListener(this);
            itemView.setOnTouchListener(this);
            itemView.setTag(premiumItems.get(index));
            RelativeLayout spacer = new RelativeLayout(this.adContext.context);
            RelativeLayout.LayoutParams spacerParams;
            if (this.landscape) {
                // The 30 gap after each wide card lies along the scroll direction.
                spacerParams = new RelativeLayout.LayoutParams(this.scaleSize(30), RelativeLayout.LayoutParams.MATCH_PARENT);
            } else {
                spacerParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, this.scaleSize(30));
            }

            itemList.addView(spacer, spacerParams);
        }

        ArrayList<AdItem> normalItems = this.getNormalItemList();
        itemCount += normalItems.size();
        int normalCount = normalItems.size();

        // the last row is filled up with empty cells
        for (int index = 0; index < (normalCount / columns + 1) * columns; ++index) {
            // The loop runs (normalCount / columns + 1) * columns times. With 4 items in portrait
            // that is 6 cells, 4 items then 2 blanks; with 3 items it is also 6, so a whole row of
            // 3 blanks follows; with none it is 3 blanks. The loop therefore always makes at least
            // one row, and the list gravity always ends up as FILL.
            if (row == null) {
                row = new LinearLayout(this.adContext.context);
                itemList.setGravity(Gravity.FILL);
                if (this.landscape) {
                    row.setOrientation(LinearLayout.VERTICAL);
                } else {
                    row.setOrientation(LinearLayout.HORIZONTAL);
                }
            }

            RelativeLayout cell;
            // Real cells get their item as tag and this view as listener. Blank cells are plain
            // layouts without listeners, so they hold space in the row but do not react to
            // touches.
            if (index < normalCount) {
                cell = this.buildItem(normalItems.get(index));
                cell.setTag(normalItems.get(index));
                cell.setOnClickListener(this);
                cell.setOnTouchListener(this);
            } else {
                cell = new RelativeLayout(this.adContext.context);
            }

            // Weight 1 on every cell, blanks included, splits the row evenly, so a short last row
            // keeps the same cell size as a full one.
            LinearLayout.LayoutParams cellParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            cellParams.weight = 1.0F;
            row.addView(cell, cellParams);
            // index % columns == columns - 1 marks the last cell of a row; in portrait, indexes 2,
            // 5 and 8 close rows. Every other cell is followed by a 12 spacer inside the row.
            if (index % columns == columns - 1) {
                RelativeLayout.LayoutParams rowParams;
                if (this.landscape) {
                    rowParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                } else {
                    rowParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                }

                itemList.addView(row, rowParams);
                // A row spacer follows only when the row's last cell is a real item, so no gap is
                // added after a row that ends in blanks.
                if (index < normalCount) {
                    RelativeLayout rowSpacer = new RelativeLayout(this.adContext.context);
                    RelativeLayout.LayoutParams spacerParams;
                    if (this.landscape) {
                        spacerParams = new RelativeLayout.LayoutParams(this.scaleSize(12), RelativeLayout.LayoutParams.MATCH_PARENT);
                    } else {
                        spacerParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, this.scaleSize(12));
                    }

                    itemList.addView(rowSpacer, spacerParams);
                }

                // Clearing row makes the next iteration start a fresh row.
                row = null;
            } else {
                RelativeLayout cellSpacer = new RelativeLayout(this.adContext.context);
                RelativeLayout.LayoutParams spacerParams;
                if (this.landscape) {
                    spacerParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, this.scaleSize(12));
                } else {
                    spacerParams = new RelativeLayout.LayoutParams(this.scaleSize(12), RelativeLayout.LayoutParams.MATCH_PARENT);
                }

                row.addView(cellSpacer, spacerParams);
            }
        }

        // itemCount counts premium and normal items together, so a list with only premium items
        // still returns a grid.
        if (itemCount == 0) {
            return null;
        } else {
            RelativeLayout endSpacer = new RelativeLayout(this.adContext.context);
            RelativeLayout.LayoutParams endParams;
            // The end spacer is 30 wide in landscape and 190 high in portrait. The 190 exceeds the
            // 90-high portrait footer, so the last row can scroll clear of the area the footer
            // covers.
            if (this.landscape) {
                endParams = new RelativeLayout.LayoutParams(this.scaleSize(30), RelativeLayout.LayoutParams.MATCH_PARENT);
            } else {
                endParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, this.scaleSize(190));
            }

            itemList.addView(endSpacer, endParams);
            RelativeLayout.LayoutParams listParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            // A 30 margin on all sides. In portrait, 30 + 1020 + 30 matches the 1080 design width,
            // and so do three 332 cells with two 12 spacers: 996 + 24 = 1020.
            listParams.setMargins(this.scaleSize(30), this.scaleSize(30), this.scaleSize(30), this.scaleSize(30));
            container.addView(itemList, listParams);
            // The container sits between the scroller and the list so the list's margins have a
            // RelativeLayout parent to apply them.
            scrollView.addView(container, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
            return scrollView;
        }
    }

    /**
     * Keeps premium items in their original order. A null or empty items array gives an empty
     * list, never null.
     */
    ArrayList<AdItem> getPremiumItemList() {
        ArrayList<AdItem> list = new ArrayList<>();
        if (this.items != null && this.items.length > 0) {
            for (AdItem item : this.items) {
                if (item.premium) {
                    list.add(item);
                }
            }
        }

        return list;
    }

    /**
     * Complement of getPremiumItemList with the same ordering and empty handling, so together the
     * two lists hold every element of items exactly once.
     */
    ArrayList<AdItem> getNormalItemList() {
        ArrayList<AdItem> list = new ArrayList<>();
        if (this.items != null && this.items.length > 0) {
            for (AdItem item : this.items) {
                if (!item.premium) {
                    list.add(item);
                }
            }
        }

        return list;
    }

    /**
     * Builds a premium card at the 1020 x 888 design size: a 1020 x 600 banner on top, then a 214
     * icon with title, description and reward row to its right, and an overlay over the whole
     * card. Vertically 600 + 37 margin + 214 icon + 30 spacer = 881 of the 888. The ids 101 to 106
     * only have to differ among siblings for the RelativeLayout rules, so every card reuses them.
     */
    private RelativeLayout buildWideItem(AdItem item) {
        RelativeLayout layout = new RelativeLayout(this.adContext.context);
        RelativeLayout background = new RelativeLayout(this.adContext.context);
        background.setBackgroundDrawable(this.cardBackground);
        layout.addView(background, new RelativeLayout.LayoutParams(this.scaleSize(1020), this.scaleSize(888)));
        ImageView bannerView = new ImageView(this.adContext.context);
        bannerView.setBackgroundColor(Color.TRANSPARENT);
        bannerView.setId(101);
        bannerView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        RelativeLayout.LayoutParams bannerParams = new RelativeLayout.LayoutParams(this.scaleSize(1020), this.scaleSize(600));
        bannerParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        layout.addView(bannerView, bannerParams);
        // Remote images are requested only for non-empty URLs starting with http; otherwise the
        // banner stays empty.
        if (!TextUtils.isEmpty(item.bannerUrl) && item.bannerUrl.startsWith("http")) {
            ImageLoader.getInstance(this.adContext.context).display(item.bannerUrl, bannerView);
        }

        ImageView iconView = new ImageView(this.adContext.context);
        iconView.setBackgroundColor(Color.TRANSPARENT);
        iconView.setScaleType(ImageView.ScaleType.FIT_XY);
        iconView.setId(102);
        RelativeLayout.LayoutParams iconParams = new RelativeLayout.LayoutParams(this.scaleSize(214), this.scaleSize(214));
        // The icon sits under the banner through its id, 37 below it and 30 from the left.
        iconParams.addRule(RelativeLayout.BELOW, bannerView.getId());
        iconParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        iconParams.setMargins(this.scaleSize(30), this.scaleSize(37), this.scaleSize(34), 0);
        layout.addView(iconView, iconParams);
        if (!TextUtils.isEmpty(item.iconUrl) && item.iconUrl.startsWith("http")) {
            ImageLoader.getInstance(this.adContext.context).display(item.iconUrl, iconView);
        }

        TextView titleView = new TextView(this.adContext.context);
        titleView.setSingleLine();
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        titleView.setIncludeFontPadding(false);
        titleView.setText(item.title);
        titleView.setTextColor(Color.BLACK);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.scaleSize(52));
        titleView.setId(103);
        // Title and description share a 680 width and are cut with an ellipsis after one line; 30
        // + 214 + 34 + 680 = 958 of the 1020 card width.
        RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(this.scaleSize(680), RelativeLayout.LayoutParams.WRAP_CONTENT);
        titleParams.addRule(RelativeLayout.RIGHT_OF, iconView.getId());
        titleParams.addRule(RelativeLayout.ALIGN_TOP, iconView.getId());
        layout.addView(titleView, titleParams);
        TextView descriptionView = new TextView(this.adContext.context);
        descriptionView.setSingleLine();
        descriptionView.setEllipsize(TextUtils.TruncateAt.END);
        descriptionView.setIncludeFontPadding(false);
        descriptionView.setText(item.description);
        descriptionView.setTextColor(-8355195);
        descriptionView.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.scaleSize(38));
        descriptionView.setId(104);
        RelativeLayout.LayoutParams descriptionParams = new RelativeLayout.LayoutParams(this.scaleSize(680), RelativeLayout.LayoutParams.WRAP_CONTENT);
        descriptionParams.addRule(RelativeLayout.BELOW, titleView.getId());
        descriptionParams.addRule(RelativeLayout.ALIGN_LEFT, titleView.getId());
        layout.addView(descriptionView, descriptionParams);
        RelativeLayout rewardRow = new RelativeLayout(this.adContext.context);
        // The 74-high reward row sits right of the icon with its bottom aligned to the icon's
        // bottom, opposite the title at the icon's top.
        RelativeLayout.LayoutParams rewardRowParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, this.scaleSize(74));
        rewardRowParams.addRule(RelativeLayout.RIGHT_OF, iconView.getId());
        rewardRowParams.addRule(RelativeLayout.ALIGN_BOTTOM, iconView.getId());
        layout.addView(rewardRow, rewardRowParams);
        RelativeLayout label = new RelativeLayout(this.adContext.context);
        label.setBackgroundDrawable(this.labelBackground);
        label.setId(105);
        RelativeLayout.LayoutParams labelParams = new RelativeLayout.LayoutParams(this.scaleSize(114), this.scaleSize(52));
        labelParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        labelParams.addRule(RelativeLayout.CENTER_VERTICAL);
        labelParams.setMargins(0, 0, this.scaleSize(32), 0);
        rewardRow.addView(label, labelParams);
        TextView typeView = new TextView(this.adContext.context);
        typeView.setIncludeFontPadding(false);
        typeView.setText(this.typeName(item.offerType));
        typeView.setTextColor(-8355195);
        typeView.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.scaleSize(28));
        RelativeLayout.LayoutParams typeParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        typeParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        label.addView(typeView, typeParams);
        ImageView coinView = new ImageView(this.adContext.context);
        // The loaded coin bitmap is the default, and a valid reward icon URL replaces it through
        // ImageLoader.
        coinView.setImageBitmap(this.coinImage);
        coinView.setScaleType(ImageView.ScaleType.FIT_XY);
        coinView.setId(106);
        RelativeLayout.LayoutParams coinParams = new RelativeLayout.LayoutParams(this.scaleSize(50), this.scaleSize(50));
        coinParams.addRule(RelativeLayout.RIGHT_OF, label.getId());
        coinParams.addRule(RelativeLayout.CENTER_VERTICAL);
        coinParams.setMargins(0, 0, this.scaleSize(10), 0);
        rewardRow.addView(coinView, coinParams);
        if (!TextUtils.isEmpty(item.rewardIconUrl) && item.rewardIconUrl.startsWith("http")) {
            ImageLoader.getInstance(this.adContext.context).display(item.rewardIconUrl, coinView);
        }

        TextView rewardView = new TextView(this.adContext.context);
        rewardView.setIncludeFontPadding(false);
        rewardView.setText(item.reward + "");
        // A negative top padding of 5 pulls the 74-size reward digits up a little inside the row.
        rewardView.setPadding(0, -this.scaleSize(5), 0, 0);
        rewardView.setTextColor(-551907);
        rewardView.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.scaleSize(74));
        RelativeLayout.LayoutParams rewardParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        rewardParams.addRule(RelativeLayout.RIGHT_OF, coinView.getId());
        rewardParams.addRule(RelativeLayout.CENTER_VERTICAL);
        rewardRow.addView(rewardView, rewardParams);
        RelativeLayout bottomSpacer = new RelativeLayout(this.adContext.context);
        RelativeLayout.LayoutParams spacerParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, this.scaleSize(30));
        spacerParams.addRule(RelativeLayout.BELOW, iconView.getId());
        layout.addView(bottomSpacer, spacerParams);
        // The invisible overlay, sized like the card with id 999, is what onTouch looks up to show
        // the pressed state.
        RelativeLayout overlay = new RelativeLayout(this.adContext.context);
        overlay.setId(999);
        overlay.setBackgroundDrawable(this.overlayWide);
        overlay.setVisibility(View.INVISIBLE);
        layout.addView(overlay, new RelativeLayout.LayoutParams(this.scaleSize(1020), this.scaleSize(888)));
        return layout;
    }

    /**
     * Normal items use the landscape or portrait cell layout, following the orientation chosen in
     * start.
     */
    private RelativeLayout buildItem(AdItem item) {
        return this.landscape ? this.buildLandscapeItem(item) : this.buildPortraitItem(item);
    }

    /**
     * Builds a landscape cell at 744 x 436. The 214 icon sits top-left, with a title of at most
     * two lines and a fixed two-line description to its right. The type label sits at the bottom
     * left, and the reward row sits at the bottom under the description's left edge; both bottom
     * rows keep a 40 margin.
     */
    private RelativeLayout buildLandscapeItem(AdItem item) {
        RelativeLayout layout = new RelativeLayout(this.adContext.context);
        RelativeLayout background = new RelativeLayout(this.adContext.context);
        background.setBackgroundDrawable(this.cardFrameBackground);
        layout.addView(background, new RelativeLayout.LayoutParams(this.scaleSize(744), this.scaleSize(436)));
        ImageView iconView = new ImageView(this.adContext.context);
        iconView.setBackgroundColor(Color.TRANSPARENT);
        iconView.setScaleType(ImageView.ScaleType.FIT_XY);
        iconView.setId(102);
        RelativeLayout.LayoutParams iconParams = new RelativeLayout.LayoutParams(this.scaleSize(214), this.scaleSize(214));
        iconParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        iconParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        iconParams.setMargins(this.scaleSize(40), this.scaleSize(40), this.scaleSize(34), 0);
        layout.addView(iconView, iconParams);
        if (!TextUtils.isEmpty(item.iconUrl) && item.iconUrl.startsWith("http")) {
            ImageLoader.getInstance(this.adContext.context).display(item.iconUrl, iconView);
        }

        TextView titleView = new TextView(this.adContext.context);
        titleView.setMaxLines(2);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        titleView.setIncludeFontPadding(false);
        titleView.setText("" + item.title);
        titleView.setTextColor(Color.BLACK);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.scaleSize(38));
        titleView.setId(103);
        RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(this.scaleSize(350), RelativeLayout.LayoutParams.WRAP_CONTENT);
        titleParams.addRule(RelativeLayout.ALIGN_TOP, iconView.getId());
        titleParams.addRule(RelativeLayout.RIGHT_OF, iconView.getId());
        titleParams.setMargins(0, 0, this.scaleSize(10), 0);
        layout.addView(titleView, titleParams);
        TextView descriptionView = new TextView(this.adContext.context);
        // setLines(2) reserves two lines even for short descriptions, so every cell keeps the same
        // layout; the title above uses setMaxLines and may take one.
        descriptionView.setLines(2);
        descriptionView.setEllipsize(TextUtils.TruncateAt.END);
        descriptionView.setIncludeFontPadding(false);
        descriptionView.setText(item.description);
        descriptionView.setTextColor(-8355195);
        descriptionView.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.scaleSize(38));
        descriptionView.setId(104);
        RelativeLayout.LayoutParams descriptionParams = new RelativeLayout.LayoutParams(this.scaleSize(350), RelativeLayout.LayoutParams.WRAP_CONTENT);
        descriptionParams.addRule(RelativeLayout.BELOW, titleView.getId());
        descriptionParams.addRule(RelativeLayout.RIGHT_OF, iconView.getId());
        descriptionParams.setMargins(0, this.scaleSize(40), 0, 0);
        layout.addView(descriptionView, descriptionParams);
        RelativeLayout labelRow = new RelativeLayout(this.adContext.context);
        RelativeLayout.LayoutParams labelRowParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, this.scaleSize(74));
        labelRowParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        labelRowParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        labelRowParams.setMargins(this.scaleSize(40), 0, 0, this.scaleSize(40));
        layout.addView(labelRow, labelRowParams);
        RelativeLayout label = new RelativeLayout(this.adContext.context);
        label.setBackgroundDrawable(this.labelBackground);
        label.setId(105);
        RelativeLayout.LayoutParams labelParams = new RelativeLayout.LayoutParams(this.scaleSize(114), this.scaleSize(52));
        labelParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        labelParams.addRule(RelativeLayout.CENTER_VERTICAL);
        labelRow.addView(label, labelParams);
        TextView typeView = new TextView(this.adContext.context);
        typeView.setIncludeFontPadding(false);
        typeView.setText(this.typeName(item.offerType));
        typeView.setTextColor(-8355195);
        typeView.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.scaleSize(28));
        RelativeLayout.LayoutParams typeParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        typeParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        label.addView(typeView, typeParams);
        RelativeLayout rewardRow = new RelativeLayout(this.adContext.context);
        RelativeLayout.LayoutParams rewardRowParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, this.scaleSize(74));
        // Aligning to the description's left edge puts the reward row in the text column right of
        // the icon: 40 + 214 + 34 = 288 from the left.
        rewardRowParams.addRule(RelativeLayout.ALIGN_LEFT, descriptionView.getId());
        rewardRowParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        rewardRowParams.setMargins(0, 0, 0, this.scaleSize(40));
        layout.addView(rewardRow, rewardRowParams);
        ImageView coinView = new ImageView(this.adContext.context);
        coinView.setImageBitmap(this.coinImage);
        coinView.setId(106);
        RelativeLayout.LayoutParams coinParams = new RelativeLayout.LayoutParams(this.scaleSize(50), this.scaleSize(50));
        coinParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        coinParams.addRule(RelativeLayout.CENTER_VERTICAL);
        coinParams.setMargins(0, 0, this.scaleSize(10), 0);
        rewardRow.addView(coinView, coinParams);
        if (!TextUtils.isEmpty(item.rewardIconUrl) && item.rewardIconUrl.startsWith("http")) {
            ImageLoader.getInstance(this.adContext.context).display(item.rewardIconUrl, coinView);
        }

        TextView rewardView = new TextView(this.adContext.context);
        rewardView.setIncludeFontPadding(false);
        rewardView.setText(item.reward + "");
        rewardView.setPadding(0, -this.scaleSize(5), 0, 0);
        rewardView.setTextColor(-551907);
        rewardView.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.scaleSize(74));
        RelativeLayout.LayoutParams rewardParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        rewardParams.addRule(RelativeLayout.RIGHT_OF, coinView.getId());
        rewardParams.addRule(RelativeLayout.CENTER_VERTICAL);
        rewardRow.addView(rewardView, rewardParams);
        RelativeLayout overlay = new RelativeLayout(this.adContext.context);
        overlay.setId(999);
        overlay.setBackgroundDrawable(this.overlayNarrow);
        overlay.setVisibility(View.INVISIBLE);
        layout.addView(overlay, new RelativeLayout.LayoutParams(this.scaleSize(744), this.scaleSize(436)));
        layout.setTag(overlay);
        return layout;
    }

    /**
     * Builds a portrait cell at 332 x 592, stacked top to bottom: a centred 214 icon, a two-line
     * title, the type label and the reward row, with the overlay covering the cell. The fixed
     * parts take 40 + 214 + 40 + 40 + 52 + 10 + 74 + 30 = 500 design pixels, leaving 92 for the
     * title's two lines at size 38.
     */
    private RelativeLayout buildPortraitItem(AdItem item) {
        RelativeLayout layout = new RelativeLayout(this.adContext.context);
        RelativeLayout background = new RelativeLayout(this.adContext.context);
        background.setBackgroundDrawable(this.cardFrameBackground);
        layout.addView(background, new RelativeLayout.LayoutParams(this.scaleSize(332), this.scaleSize(592)));
        ImageView iconView = new ImageView(this.adContext.context);
        iconView.setBackgroundColor(Color.TRANSPARENT);
        iconView.setScaleType(ImageView.ScaleType.FIT_XY);
        iconView.setId(102);
        RelativeLayout.LayoutParams iconParams = new RelativeLayout.LayoutParams(this.scaleSize(214), this.scaleSize(214));
        iconParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        iconParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        iconParams.setMargins(0, this.scaleSize(40), 0, this.scaleSize(40));
        layout.addView(iconView, iconParams);
        if (!TextUtils.isEmpty(item.iconUrl) && item.iconUrl.startsWith("http")) {
            ImageLoader.getInstance(this.adContext.context).display(item.iconUrl, iconView);
        }

        TextView titleView = new TextView(this.adContext.context);
        titleView.setLines(2);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        titleView.setIncludeFontPadding(false);
        titleView.setText("" + item.title);
        titleView.setTextColor(Color.BLACK);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.scaleSize(38));
        titleView.setId(103);
        // The title wraps within 250 of the 332 width after a 30 left margin.
        RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(this.scaleSize(250), RelativeLayout.LayoutParams.WRAP_CONTENT);
        titleParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        titleParams.addRule(RelativeLayout.BELOW, iconView.getId());
        titleParams.setMargins(this.scaleSize(30), 0, 0, this.scaleSize(40));
        layout.addView(titleView, titleParams);
        RelativeLayout label = new RelativeLayout(this.adContext.context);
        label.setBackgroundDrawable(this.labelBackground);
        label.setId(105);
        RelativeLayout.LayoutParams labelParams = new RelativeLayout.LayoutParams(this.scaleSize(114), this.scaleSize(52));
        labelParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        labelParams.addRule(RelativeLayout.BELOW, titleView.getId());
        labelParams.setMargins(this.scaleSize(30), 0, 0, this.scaleSize(10));
        layout.addView(label, labelParams);
        TextView typeView = new TextView(this.adContext.context);
        typeView.setIncludeFontPadding(false);
        typeView.setText(this.typeName(item.offerType));
        typeView.setTextColor(-8355195);
        typeView.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.scaleSize(28));
        RelativeLayout.LayoutParams typeParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        typeParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        label.addView(typeView, typeParams);
        RelativeLayout rewardRow = new RelativeLayout(this.adContext.context);
        RelativeLayout.LayoutParams rewardRowParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, this.scaleSize(74));
        rewardRowParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        // The reward row hangs below the label through the label's id; both keep the same 30 left
        // margin as the title.
        rewardRowParams.addRule(RelativeLayout.BELOW, label.getId());
        rewardRowParams.setMargins(this.scaleSize(30), 0, 0, this.scaleSize(30));
        layout.addView(rewardRow, rewardRowParams);
        ImageView coinView = new ImageView(this.adContext.context);
        coinView.setImageBitmap(this.coinImage);
        coinView.setId(106);
        RelativeLayout.LayoutParams coinParams = new RelativeLayout.LayoutParams(this.scaleSize(50), this.scaleSize(50));
        coinParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        coinParams.addRule(RelativeLayout.CENTER_VERTICAL);
        coinParams.setMargins(0, 0, this.scaleSize(10), 0);
        rewardRow.addView(coinView, coinParams);
        if (!TextUtils.isEmpty(item.rewardIconUrl) && item.rewardIconUrl.startsWith("http")) {
            ImageLoader.getInstance(this.adContext.context).display(item.rewardIconUrl, coinView);
        }

        TextView rewardView = new TextView(this.adContext.context);
        rewardView.setIncludeFontPadding(false);
        rewardView.setText(item.reward + "");
        rewardView.setPadding(0, -this.scaleSize(5), 0, 0);
        rewardView.setTextColor(-551907);
        rewardView.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.scaleSize(74));
        RelativeLayout.LayoutParams rewardParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        rewardParams.addRule(RelativeLayout.RIGHT_OF, coinView.getId());
        rewardParams.addRule(RelativeLayout.CENTER_VERTICAL);
        rewardRow.addView(rewardView, rewardParams);
        RelativeLayout overlay = new RelativeLayout(this.adContext.context);
        overlay.setId(999);
        overlay.setBackgroundDrawable(this.overlayNarrow);
        overlay.setVisibility(View.INVISIBLE);
        layout.addView(overlay, new RelativeLayout.LayoutParams(this.scaleSize(332), this.scaleSize(592)));
        return layout;
    }

    /**
     * Fixed answers to the base class: this view is primary, its content always counts as ready,
     * it is not dismissible and it does not refresh on its own.
     */
    @Override
    public boolean isPrimary() {
        return true;
    }

    @Override
    public boolean isContentReady() {
        return true;
    }

    @Override
    public boolean isDismissible() {
        return false;
    }

    @Override
    public boolean isAutoRefresh() {
        return false;
    }

    /**
     * Only cards and real cells have this listener, and their tags hold an AdItem, so the cast
     * matches. The click is dropped once destroy has cleared adContext.
     */
    public void onClick(View view) {
        if (this.adContext != null && this.adContext.context != null) {
            (new ItemClickHandler(this.adContext.context)).handleClick(this.adContext, (AdItem) view.getTag(), 0);
        }

    }

    /**
     * Maps the offer type to the text shown in the card's type badge. Types 3, 4 and 5 have their
     * own labels, while 1, 2 and any other value fall through to the default label.
     */
    private String typeName(int type) {
        switch (type) {
            case 1:
            case 2:
            default:
                return "기본형";
            case 3:
                return "설치형";
            case 4:
                return "실행형";
            case 5:
                return "액션형";
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Drops each drawable's callback so it no longer refers to this view, clears all eight
        // fields, and then lets ViewUtils.unbindDrawables handle the child views. After this, a
        // new buildLayout would find these backgrounds null.
        super.onDetachedFromWindow();
        if (this.headerBackground != null) {
            this.headerBackground.setCallback(null);
            this.headerBackground = null;
        }

        if (this.footerBackground != null) {
            this.footerBackground.setCallback(null);
            this.footerBackground = null;
        }

        if (this.footerPressedBackground != null) {
            this.footerPressedBackground.setCallback(null);
            this.footerPressedBackground = null;
        }

        if (this.cardBackground != null) {
            this.cardBackground.setCallback(null);
            this.cardBackground = null;
        }

        if (this.cardFrameBackground != null) {
            this.cardFrameBackground.setCallback(null);
            this.cardFrameBackground = null;
        }

        if (this.labelBackground != null) {
            this.labelBackground.setCallback(null);
            this.labelBackground = null;
        }

        if (this.overlayWide != null) {
            this.overlayWide.setCallback(null);
            this.overlayWide = null;
        }

        if (this.overlayNarrow != null) {
            this.overlayNarrow.setCallback(null);
            this.overlayNarrow = null;
        }

        ViewUtils.unbindDrawables(this);
    }

    public boolean onTouch(View view, MotionEvent event) {
        // shows the pressed overlay (id 999) of an item while it is touched
        RelativeLayout overlay = view.findViewById(999);
        // findViewById also searches descendants and returns the first match, so the parent check
        // accepts only an overlay that is a direct child of the touched card. ACTION_DOWN shows
        // it, ACTION_UP and ACTION_CANCEL hide it again, and moves leave it as it is.
        if (overlay != null && overlay.getParent() == view) {
            int action = event.getAction();
            if (action == MotionEvent.ACTION_DOWN) {
                overlay.setVisibility(View.VISIBLE);
            } else if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
                overlay.setVisibility(View.INVISIBLE);
            }
        }

        // Returning false leaves the event unconsumed, so the view's own touch handling still runs
        // and a tap still reaches onClick.
        return false;
    }
}
