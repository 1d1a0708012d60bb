/*
 * Binds one TweetItem to a fixed tree of 37 views for a timeline row, rewriting only the views
 * whose inputs changed. setItem or setVariable installs the item and registers it as observed
 * local field 0. Property changes then arrive through onFieldChange and onChangeItem, which OR one
 * bit per property into mDirtyFlags under the instance lock. executeBindings snapshots and clears
 * the flags, reads each dirty property, and derives visibilities, sizes, drawables and listeners.
 * A second pass writes those values to the views, each write guarded by the same bit mask that
 * chose to compute it. invalidateAll marks everything dirty, and the constructor calls it so the
 * first pass binds every view.
 */
package net.allavia.sobacha.binding;

import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.SparseIntArray;
import android.view.View;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.ImageViewBindingAdapter;
import androidx.databinding.adapters.TextViewBindingAdapter;
import androidx.databinding.adapters.ViewBindingAdapter;

import java.util.List;

import net.allavia.matecha.R;
import net.allavia.sobacha.twitter.media.MediaItem;
import net.allavia.sobacha.timeline.item.TweetItem;
import net.allavia.sobacha.timeline.item.TweetKind;
import net.allavia.sobacha.view.imageview.RecyclableImageView;

/**
 * Concrete binding for the item detail row. The superclass holds the named views and the mItem
 * field, and this class adds the eight indicator images it alone writes. The dirty bit words are
 * guarded by synchronizing on this instance, and the view writes happen inside executeBindings.
 */
public class StatusItemBinding extends ItemDetailBinding  {

    /**
     * Both lookup tables are null because the layout has no included layouts and no id-only views.
     * mapBindings therefore locates every view purely by its binding tag.
     */
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds = null;

    /**
     * First of four indicator images, mboundView24 to mboundView27, whose visibility follows the
     * item's line count thresholds (above 0, 1, 2 and 3).
     */
    private final RecyclableImageView mboundView24;

    private final RecyclableImageView mboundView25;

    private final RecyclableImageView mboundView26;

    private final RecyclableImageView mboundView27;

    /**
     * First of four indicator images, mboundView30 to mboundView33, whose visibility follows the
     * thresholds above 0, 1, 2 and 3 of the value getTextSize returns.
     */
    private final RecyclableImageView mboundView30;

    private final RecyclableImageView mboundView31;

    private final RecyclableImageView mboundView32;

    private final RecyclableImageView mboundView33;

    // dirty flags are spread over two longs
    private long mDirtyFlags = 0xffffffffffffffffL;
    /**
     * Second dirty word, read by hasPendingBindings and copied and cleared by executeBindings. The
     * all-ones start value of both words is replaced by invalidateAll at the end of the
     * constructor, so no pass ever sees it.
     */
    private long lowFlags = 0xffffffffffffffffL;


    /**
     * mapBindings walks the inflated root and returns an array of 37 views indexed by their
     * binding tag number, with slot 0 holding the root RelativeLayout. The private constructor
     * then casts each slot to its expected widget type.
     */
    public StatusItemBinding(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 37, sIncludes, sViewsWithIds));
    }
    /**
     * The cast types here must match the layout exactly. A mismatch fails with ClassCastException
     * while the binding is being built, before any data is bound.
     */
    private StatusItemBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The literal 1 is the number of observable local fields. Only the item, at localFieldId
        // 0, is watched for property changes.
        super(bindingComponent, root, 1
                , (android.widget.ImageView) bindings[14]
                , (android.widget.ImageView) bindings[3]
                , (android.widget.ImageView) bindings[36]
                , (net.allavia.sobacha.view.imageview.RecyclableImageView) bindings[16]
                , (android.widget.ImageView) bindings[12]
                , (net.allavia.sobacha.view.imageview.RecyclableImageView) bindings[5]
                , (android.widget.ImageView) bindings[2]
                , (android.widget.ImageView) bindings[34]
                , (android.widget.ImageView) bindings[28]
                , (android.widget.RelativeLayout) bindings[0]
                , (android.widget.TextView) bindings[10]
                , (android.widget.TextView) bindings[8]
                , (android.widget.TextView) bindings[15]
                , (android.widget.TextView) bindings[35]
                , (android.widget.TextView) bindings[21]
                , (android.widget.TextView) bindings[20]
                , (android.widget.TextView) bindings[22]
                , (android.widget.TextView) bindings[19]
                , (android.widget.TextView) bindings[17]
                , (android.widget.TextView) bindings[13]
                , (android.widget.TextView) bindings[7]
                , (android.widget.TextView) bindings[9]
                , (android.widget.TextView) bindings[6]
                , (android.widget.TextView) bindings[11]
                , (android.widget.TextView) bindings[18]
                , (android.widget.LinearLayout) bindings[23]
                , (android.widget.RelativeLayout) bindings[4]
                , (android.widget.LinearLayout) bindings[29]
                , (android.widget.RelativeLayout) bindings[1]
                );
        // Clearing each tag removes the marker mapBindings used to find the view. This leaves the
        // tag slot free for other code and keeps a later mapBindings call from matching the view
        // again.
        this.editIcon.setTag(null);
        this.deleteIcon.setTag(null);
        this.shareIcon.setTag(null);
        this.avatarIcon.setTag(null);
        this.statusIcon.setTag(null);
        this.thumbnailIcon.setTag(null);
        this.arrowIcon.setTag(null);
        this.favoriteIcon.setTag(null);
        this.moreIcon.setTag(null);
        // These eight images are not exposed by the superclass, so this class keeps its own
        // references for the indicator visibility writes in executeBindings.
        this.mboundView24 = (net.allavia.sobacha.view.imageview.RecyclableImageView) bindings[24];
        this.mboundView24.setTag(null);
        this.mboundView25 = (net.allavia.sobacha.view.imageview.RecyclableImageView) bindings[25];
        this.mboundView25.setTag(null);
        this.mboundView26 = (net.allavia.sobacha.view.imageview.RecyclableImageView) bindings[26];
        this.mboundView26.setTag(null);
        this.mboundView27 = (net.allavia.sobacha.view.imageview.RecyclableImageView) bindings[27];
        this.mboundView27.setTag(null);
        this.mboundView30 = (net.allavia.sobacha.view.imageview.RecyclableImageView) bindings[30];
        this.mboundView30.setTag(null);
        this.mboundView31 = (net.allavia.sobacha.view.imageview.RecyclableImageView) bindings[31];
        this.mboundView31.setTag(null);
        this.mboundView32 = (net.allavia.sobacha.view.imageview.RecyclableImageView) bindings[32];
        this.mboundView32.setTag(null);
        this.mboundView33 = (net.allavia.sobacha.view.imageview.RecyclableImageView) bindings[33];
        this.mboundView33.setTag(null);
        this.middleRow.setTag(null);
        this.subtitleText.setTag(null);
        this.labelText.setTag(null);
        this.authorText.setTag(null);
        this.bottomRow.setTag(null);
        this.topRow.setTag(null);
        this.titleText.setTag(null);
        this.displayNameText.setTag(null);
        this.bodyText.setTag(null);
        this.valueText.setTag(null);
        this.summaryText.setTag(null);
        this.topPanel.setTag(null);
        this.tagText.setTag(null);
        this.headerLayout.setTag(null);
        this.bottomPanel.setTag(null);
        this.middlePanel.setTag(null);
        this.countText.setTag(null);
        this.dateText.setTag(null);
        this.timeText.setTag(null);
        this.hintText.setTag(null);
        // Tags the root with this binding so that it can be found again from the view, for example
        // when a recycled row is rebound.
        setRootTag(root);
        // Sets only the all-dirty bit. The first executeBindings therefore computes and writes
        // every group, even before an item is set, when every read falls back to null, false or 0.
        invalidateAll();
    }

    // fieldId values are the generated BR ids of the item's bindable properties
    private boolean onChangeItem(TweetItem item, int fieldId) {
        // Maps each bindable property id of the item to its own bit in mDirtyFlags, from 0x1 up to
        // 0x100000000. fieldId 0 means the whole item changed and sets bit 0x1. Every group mask
        // in executeBindings contains 0x1, so that bit re-evaluates every group.
        if (fieldId == 0) {
            synchronized(this) {
                mDirtyFlags |= 0x1L;
            }
            // Returning true tells the ViewDataBinding base class that the change mattered, and it
            // then schedules a rebind. Several changes before that rebind just accumulate bits.
            return true;
        }
        else if (fieldId == 33) {
            synchronized(this) {
                mDirtyFlags |= 0x2L;
            }
            // Bit 0x2 drives the single-line icon size and padding group.
            return true;
        }
        else if (fieldId == 12) {
            synchronized(this) {
                mDirtyFlags |= 0x4L;
            }
            // Bit 0x4 belongs to two masks: the expanded drawables group (0x200000005) and the
            // spanned-subtitle quote frame group (0x200800005).
            return true;
        }
        else if (fieldId == 19) {
            synchronized(this) {
                mDirtyFlags |= 0x8L;
            }
            // Bit 0x8 is in the bookmarked masks 0x200000009 and 0x200000019.
            return true;
        }
        else if (fieldId == 43) {
            synchronized(this) {
                mDirtyFlags |= 0x10L;
            }
            // Bit 0x10 is shared by the removable group and the wider bookmarked mask 0x200000019.
            // A change here updates arrowIcon and also the combined bookmarked-or-removable hint.
            return true;
        }
        else if (fieldId == 17) {
            synchronized(this) {
                mDirtyFlags |= 0x20L;
            }
            return true;
        }
        else if (fieldId == 42) {
            synchronized(this) {
                mDirtyFlags |= 0x40L;
            }
            return true;
        }
        else if (fieldId == 9) {
            synchronized(this) {
                mDirtyFlags |= 0x80L;
            }
            return true;
        }
        else if (fieldId == 8) {
            synchronized(this) {
                mDirtyFlags |= 0x100L;
            }
            return true;
        }
        else if (fieldId == 29) {
            synchronized(this) {
                mDirtyFlags |= 0x200L;
            }
            return true;
        }
        else if (fieldId == 38) {
            synchronized(this) {
                mDirtyFlags |= 0x400L;
            }
            return true;
        }
        else if (fieldId == 39) {
            synchronized(this) {
                mDirtyFlags |= 0x800L;
            }
            return true;
        }
        else if (fieldId == 36) {
            synchronized(this) {
                mDirtyFlags |= 0x1000L;
            }
            return true;
        }
        else if (fieldId == 44) {
            synchronized(this) {
                mDirtyFlags |= 0x2000L;
            }
            return true;
        }
        else if (fieldId == 35) {
            synchronized(this) {
                mDirtyFlags |= 0x4000L;
            }
            return true;
        }
        else if (fieldId == 15) {
            synchronized(this) {
                mDirtyFlags |= 0x8000L;
            }
            // Bit 0x8000 re-reads the touch listener that is attached to both displayNameText and
            // tagText.
            return true;
        }
        else if (fieldId == 3) {
            synchronized(this) {
                mDirtyFlags |= 0x10000L;
            }
            // Bit 0x10000 re-reads the title shown in subtitleText.
            return true;
        }
        else if (fieldId == 26) {
            synchronized(this) {
                mDirtyFlags |= 0x20000L;
            }
            // Bit 0x20000 is part of both id masks. 0x200020001 rewrites statusIcon and
            // summaryText, and the wider 0x200060001 also recomputes bottomPanel.
            return true;
        }
        else if (fieldId == 5) {
            synchronized(this) {
                mDirtyFlags |= 0x40000L;
            }
            // Bit 0x40000 refreshes the sort key text. It sits inside the wider id mask too, so
            // bottomPanel is recomputed when the sort key changes.
            return true;
        }
        else if (fieldId == 6) {
            synchronized(this) {
                mDirtyFlags |= 0x80000L;
            }
            return true;
        }
        else if (fieldId == 41) {
            synchronized(this) {
                mDirtyFlags |= 0x100000L;
            }
            return true;
        }
        else if (fieldId == 28) {
            synchronized(this) {
                mDirtyFlags |= 0x200000L;
            }
            return true;
        }
        else if (fieldId == 27) {
            synchronized(this) {
                mDirtyFlags |= 0x400000L;
            }
            return true;
        }
        else if (fieldId == 24) {
            synchronized(this) {
                mDirtyFlags |= 0x800000L;
            }
            return true;
        }
        else if (fieldId == 25) {
            synchronized(this) {
                mDirtyFlags |= 0x1000000L;
            }
            return true;
        }
        else if (fieldId == 21) {
            synchronized(this) {
                mDirtyFlags |= 0x2000000L;
            }
            return true;
        }
        else if (fieldId == 23) {
            synchronized(this) {
                mDirtyFlags |= 0x4000000L;
            }
            return true;
        }
        else if (fieldId == 20) {
            synchronized(this) {
                mDirtyFlags |= 0x8000000L;
            }
            return true;
        }
        else if (fieldId == 22) {
            synchronized(this) {
                mDirtyFlags |= 0x10000000L;
            }
            return true;
        }
        else if (fieldId == 32) {
            synchronized(this) {
                mDirtyFlags |= 0x20000000L;
            }
            return true;
        }
        else if (fieldId == 37) {
            synchronized(this) {
                mDirtyFlags |= 0x40000000L;
            }
            return true;
        }
        else if (fieldId == 31) {
            synchronized(this) {
                mDirtyFlags |= 0x80000000L;
            }
            return true;
        }
        else if (fieldId == 11) {
            synchronized(this) {
                mDirtyFlags |= 0x100000000L;
            }
            // Bit 0x100000000 is the last property bit. The next bit up, 0x200000000, is reserved
            // for invalidateAll, and together they form the 34-bit mask 0x3ffffffff tested at the
            // start of executeBindings.
            return true;
        }
        // Any other fieldId is ignored: no bit is set and false tells the caller that no rebind is
        // needed.
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // 34 is the id of the item variable. Any other id is rejected with false, so the caller
        // can tell that this layout has no such variable.
        if (variableId == 34) {
            // The cast throws ClassCastException if the caller passes something other than a
            // TweetItem. A null item is accepted and binds every view from default values.
            setItem((TweetItem) variable);
            return true;
        }
        return false;
    }

    @Override
    public void setItem(TweetItem item) {
        // Moves the property-change listener to the new item, or removes it for null, so later
        // property changes arrive at onFieldChange with localFieldId 0. This must happen before
        // mItem is replaced so the old item stops notifying this binding.
        updateRegistration(0, item);
        this.mItem = item;
        synchronized(this) {
            // Bit 0x1 is in every group mask, so replacing the item recomputes every view on the
            // next pass.
            mDirtyFlags |= 0x1L;
        }
        // Notifies observers of this binding that its item variable (id 34) changed, and then
        // schedules the rebind.
        notifyPropertyChanged(34);
        super.requestRebind();
    }
    public void invalidateAll() {
        synchronized(this) {
            // Assigns rather than ORs: pending property bits are dropped because the all-dirty bit
            // 0x200000000 already covers every group.
            mDirtyFlags = 0x200000000L;
            lowFlags = 0L;
        }
        requestRebind();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        long lowFlags;
        // Copies and clears both words in one locked step. Bits set by another thread after this
        // point go into the next pass instead of being lost or applied twice.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0L;
            lowFlags = this.lowFlags;
            this.lowFlags = 0L;
        }
        // mItem is read once, so every getter in this pass uses the same item even if setItem runs
        // concurrently.
        TweetItem tweetItem = mItem;
        boolean likeIcon = false;
        long sortKey;
        boolean hasId;
        boolean bookmarked;
        boolean hasSpannedSubtitle;
        int removableVisibility;
        int lineCountVisibility0;
        int textSize;
        TextUtils.TruncateAt tagEllipsize;
        boolean tagSingleLine;
        String authorName;
        int authorNameVisibility;
        String imageUrl;
        String body;
        int imageCountVisibility0;
        String subtitle;
        int subtitleVisibility;
        String displayName;
        int displayNameVisibility;
        SpannableString spannedText;
        int spannedTextVisibility;
        String label2;
        String description;
        int descriptionVisibility;
        int translatedVisibility;
        String idText;
        int secondaryTextSize;
        String title;
        int titleVisibility;
        int tagTextColor;
        int spannedSubtitleTextColor;
        int checkedVisibility;
        SpannableString spannedSubtitle;
        int itemPadding;
        int lineCountVisibility3;
        int deletableVisibility;
        Drawable retweetDrawable;
        View.OnClickListener clickListener;
        int muteRulesVisibility;
        boolean removable;
        boolean expanded;
        Drawable verifiedDrawable;
        int imageCountVisibility3;
        int imageCountVisibility2;
        int lineCountVisibility1;
        int lineCountVisibility2;
        Drawable menuDrawable;
        int mediaListVisibility;
        Drawable protectedDrawable;
        int sourceRuleVisibility;
        int sortKeyVisibility;
        int bookmarkedVisibility;
        int notReadMoreVisibility;
        String sortKeyText;
        Drawable backgroundDrawable;
        int readMoreVisibility;
        int imageCountVisibility1;
        boolean hasSortKey;
        int highlightRulesVisibility;
        int index;
        int idVisibility;
        int iconSize;
        int primaryTextColor;
        int secondaryTextColor;
        int spannedSubtitleVisibility;
        View.OnTouchListener touchListener;

        // Enters the compute phase only when at least one property bit or the all-dirty bit is
        // set. The local copy holds no higher bits at this point, because those are set only
        // further down in this same pass.
        if ((dirtyFlags & 0x3ffffffffL) != 0L) {

            // Mask 0x200200001 covers the item replacement, invalidateAll and the index property.
            // The index later becomes the width and height of avatarIcon.
            if ((dirtyFlags & 0x200200001L) != 0L && tweetItem != null) {
                index = tweetItem.getIndex();
            } else {
                index = 0;
            }

            // This group depends only on the item as a whole (0x1) or on invalidateAll. The rule
            // lists, the kind and the media list have no property bits of their own, so they
            // refresh only when the item is replaced.
            long itemFlags = dirtyFlags & 0x200000001L;
            if (itemFlags != 0L) {
                MediaItem sourceRule;
                List<MediaItem> highlightRules;
                List<MediaItem> muteRules;
                List<MediaItem> mediaList;
                TweetKind kind;
                if (tweetItem != null) {
                    sourceRule = tweetItem.getSourceRule();
                    highlightRules = tweetItem.getHighlightRules();
                    muteRules = tweetItem.getMuteRules();
                    kind = tweetItem.getKind();
                    mediaList = tweetItem.getMediaList();
                } else {
                    kind = null;
                    sourceRule = null;
                    highlightRules = null;
                    muteRules = null;
                    mediaList = null;
                }
                // Presence alone decides visibility. An empty, non-null list still counts as
                // present and shows its view.
                boolean hasSourceRule = sourceRule != null;
                boolean hasHighlightRules = highlightRules != null;
                boolean hasMuteRules = muteRules != null;
                // Compares by identity, which works for enum constants. A null kind counts as not
                // READ_MORE, so a null item shows dateText and hides shareIcon.
                TweetKind readMoreKind = TweetKind.READ_MORE;
                boolean readMore = kind == readMoreKind;
                boolean notReadMore = kind != readMoreKind;
                boolean hasMediaList = mediaList != null;

                // These branches only mark in the pass-local copies which value was taken, and the
                // guard repeats the enclosing test. The flags read later to pick branches are
                // listed where they are used.
                if (itemFlags != 0L) {
                    lowFlags |= hasSourceRule ? 0x20000000000L : 0x10000000000L;
                }
                if (itemFlags != 0L) {
                    lowFlags |= hasHighlightRules ? 0x8L : 0x4L;
                }
                if (itemFlags != 0L) {
                    lowFlags |= hasMuteRules ? 0x8000000L : 0x4000000L;
                }
                if (itemFlags != 0L) {
                    if (readMore) {
                        dirtyFlags |= 0x8000000000L;
                    }
                    else {
                        dirtyFlags |= 0x4000000000L;
                    }
                }
                if ((dirtyFlags & 0x200000001L) != 0L) {
                    dirtyFlags |= notReadMore ? 0x20000000000L : 0x10000000000L;
                }
                if ((dirtyFlags & 0x200000001L) != 0L) {
                    dirtyFlags |= hasMediaList ? 0x8000000000000L : 0x4000000000000L;
                }

                // Each visibility is VISIBLE when its value is present and GONE otherwise. For
                // example, a READ_MORE item shows shareIcon and hides dateText, and any other kind
                // does the opposite.
                sourceRuleVisibility = ((hasSourceRule) ? (View.VISIBLE) : (View.GONE));
                highlightRulesVisibility = ((hasHighlightRules) ? (View.VISIBLE) : (View.GONE));
                muteRulesVisibility = ((hasMuteRules) ? (View.VISIBLE) : (View.GONE));
                readMoreVisibility = ((readMore) ? (View.VISIBLE) : (View.GONE));
                notReadMoreVisibility = ((notReadMore) ? (View.VISIBLE) : (View.GONE));
                mediaListVisibility = ((hasMediaList) ? (View.VISIBLE) : (View.GONE));
            } else {
                // Placeholder values only. Each of these views is written under the same mask
                // 0x200000001, so when this branch runs the values are never applied.
                sourceRuleVisibility = 0;
                notReadMoreVisibility = 0;
                mediaListVisibility = 0;
                highlightRulesVisibility = 0;
                muteRulesVisibility = 0;
                readMoreVisibility = 0;
            }

            // Mask 0x200000011 adds the removable property bit 0x10. A null item counts as not
            // removable and hides arrowIcon.
            long removableFlags = dirtyFlags & 0x200000011L;
            if (removableFlags != 0L) {
                if (tweetItem != null) {
                    removable = tweetItem.isRemovable();
                } else {
                    removable = false;
                }
                if (removableFlags != 0L) {
                    if (removable) {
                        dirtyFlags |= 0x800000000L;
                    }
                    else {
                        dirtyFlags |= 0x400000000L;
                    }
                }
                removableVisibility = ((removable) ? (View.VISIBLE) : (View.GONE));
            } else {
                removableVisibility = 0;
                removable = false;
            }

            // The expanded state is read when the item changes, on invalidateAll, or when bit 0x4
            // or bit 0x100000 is dirty. It selects between light and dark drawables for several
            // icons.
            if ((dirtyFlags & 0x200100005L) != 0L) {
                if (tweetItem != null) {
                    expanded = tweetItem.isExpanded();
                } else {
                    expanded = false;
                }
                if ((dirtyFlags & 0x800000000000000L) != 0L) {
                    if (expanded) {
                        dirtyFlags |= 0x2000000000000L;
                    }
                    else {
                        dirtyFlags |= 0x1000000000000L;
                    }
                }
                // Marks the chosen expanded branch. The 0x1000000 and 0x2000000 marks set just
                // below, under the wider 0x200100005 mask, decide which favorite drawable is
                // loaded later in this pass.
                if ((dirtyFlags & 0x200000005L) != 0L) {
                    if (expanded) {
                        dirtyFlags |= 0x20000000000000L | 0x200000000000000L;
                        lowFlags |= 0x80000L | 0x20000000L | 0x200000000L;
                    }
                    else {
                        dirtyFlags |= 0x10000000000000L | 0x100000000000000L;
                        lowFlags |= 0x40000L | 0x10000000L | 0x100000000L;
                    }
                }
                if ((dirtyFlags & 0x200100005L) != 0L) {
                    if (expanded) {
                        lowFlags |= 0x2000000L;
                    }
                    else {
                        lowFlags |= 0x1000000L;
                    }
                }

                // Loaded only under 0x200000005. Bit 0x100000 alone changes the favorite icon
                // below but leaves these drawables as they are. Expanded rows use the light
                // resources and collapsed rows the dark ones.
                if ((dirtyFlags & 0x200000005L) != 0L) {
                    backgroundDrawable = AppCompatResources.getDrawable(middleRow.getContext(),
                            expanded ? R.drawable.item_timeline_background_light
                            : R.drawable.item_timeline_background_dark);
                    retweetDrawable = AppCompatResources.getDrawable(statusIcon.getContext(),
                            expanded ? R.drawable.retweet_light : R.drawable.retweet_dark);
                    menuDrawable = AppCompatResources.getDrawable(shareIcon.getContext(),
                            expanded ? R.drawable.menu_light : R.drawable.menu_dark);
                    // For example, an expanded item gets protected_user_light on deleteIcon and a
                    // collapsed one gets protected_user_dark.
                    if (expanded) {
                        protectedDrawable = AppCompatResources.getDrawable(deleteIcon.getContext(),
                                R.drawable.protected_user_light);
                    } else {
                        protectedDrawable = AppCompatResources.getDrawable(deleteIcon.getContext(),
                                R.drawable.protected_user_dark);
                    }
                    verifiedDrawable = AppCompatResources.getDrawable(arrowIcon.getContext(),
                            expanded ? R.drawable.verified_user_light : R.drawable.verified_user_dark);
                } else {
                    protectedDrawable = null;
                    verifiedDrawable = null;
                    backgroundDrawable = null;
                    retweetDrawable = null;
                    menuDrawable = null;
                }
            } else {
                // Neither expanded mask is dirty, so none of these values is written. expanded =
                // false here is overwritten by the quote frame block whenever that block needs the
                // real state.
                protectedDrawable = null;
                verifiedDrawable = null;
                backgroundDrawable = null;
                retweetDrawable = null;
                menuDrawable = null;
                expanded = false;
            }

            // The listener is taken from the item as given and set on thumbnailIcon. A null item
            // clears the listener.
            clickListener = (dirtyFlags & 0x200000021L) != 0L && tweetItem != null ? tweetItem.getClickListener() : null;

            // The int from getMarginEnd is widened to float later and applied as the text size of
            // nine text views under mask 0x200000081.
            if ((dirtyFlags & 0x200000081L) != 0L && tweetItem != null) {
                textSize = tweetItem.getMarginEnd();
            } else {
                textSize = 0;
            }

            // Highlighted rows let tagText wrap. Others are forced to one line with an ellipsis at
            // the end.
            long highlightedFlags = dirtyFlags & 0x200002001L;
            if (highlightedFlags != 0L) {
                boolean highlighted;
                if (tweetItem != null) {
                    highlighted = tweetItem.isHighlighted();
                } else {
                    highlighted = false;
                }
                if (highlightedFlags != 0L) {
                    if (highlighted) {
                        lowFlags |= 0x2000000000000L;
                    }
                    else {
                        lowFlags |= 0x1000000000000L;
                    }
                }
                // For example, highlighted false gives setSingleLine(true) with TruncateAt.END.
                // Highlighted true gives setSingleLine(false) with no ellipsize, which shows the
                // full text.
                tagSingleLine = !highlighted;
                if (highlighted) {
                    tagEllipsize = null;
                } else {
                    tagEllipsize = TextUtils.TruncateAt.END;
                }
            } else {
                tagEllipsize = null;
                tagSingleLine = false;
            }

            // The count from getTextSize drives four thresholds. A count of 2 shows mboundView30
            // and mboundView31 and hides 32 and 33, and a count of 0 or less hides all four.
            long imageCountFlags = dirtyFlags & 0x240000001L;
            if (imageCountFlags != 0L) {
                int imageCount;
                if (tweetItem != null) {
                    imageCount = tweetItem.getTextSize();
                } else {
                    imageCount = 0;
                }
                boolean imageCount0 = imageCount > 0;
                boolean imageCount2 = imageCount > 2;
                boolean imageCount1 = imageCount > 1;
                boolean imageCount3 = imageCount > 3;
                if (imageCountFlags != 0L) {
                    lowFlags |= imageCount0 ? 0x8000000000000L : 0x4000000000000L;
                }
                if (imageCountFlags != 0L) {
                    if (imageCount2) {
                        lowFlags |= 0x800000000L;
                    }
                    else {
                        lowFlags |= 0x400000000L;
                    }
                }
                if (imageCountFlags != 0L) {
                    dirtyFlags |= imageCount1 ? 0x8000000000000000L : 0x4000000000000000L;
                }
                if ((dirtyFlags & 0x240000001L) != 0L) {
                    lowFlags |= imageCount3 ? 0x20000L : 0x10000L;
                }
                imageCountVisibility0 = ((imageCount0) ? (View.VISIBLE) : (View.GONE));
                imageCountVisibility2 = ((imageCount2) ? (View.VISIBLE) : (View.GONE));
                imageCountVisibility1 = ((imageCount1) ? (View.VISIBLE) : (View.GONE));
                imageCountVisibility3 = ((imageCount3) ? (View.VISIBLE) : (View.GONE));
            } else {
                imageCountVisibility3 = 0;
                imageCountVisibility2 = 0;
                imageCountVisibility1 = 0;
                imageCountVisibility0 = 0;
            }

            // A null author name hides valueText. An empty, non-null string keeps it visible.
            long authorNameFlags = dirtyFlags & 0x200400001L;
            if (authorNameFlags != 0L) {
                if (tweetItem != null) {
                    authorName = tweetItem.getAuthorName();
                } else {
                    authorName = null;
                }
                boolean hasAuthorName = authorName != null;
                if (authorNameFlags != 0L) {
                    dirtyFlags |= hasAuthorName ? 0x200000000000L : 0x100000000000L;
                }
                authorNameVisibility = ((hasAuthorName) ? (View.VISIBLE) : (View.GONE));
            } else {
                authorName = null;
                authorNameVisibility = 0;
            }

            // The image URL string is later written as the text of titleText.
            if ((dirtyFlags & 0x202000001L) != 0L && tweetItem != null) {
                imageUrl = tweetItem.getImageUrl();
            } else {
                imageUrl = null;
            }

            // The same touch listener goes on both displayNameText and tagText, so both views need
            // the same bit 0x8000 to refresh.
            if ((dirtyFlags & 0x200008001L) != 0L && tweetItem != null) {
                touchListener = tweetItem.getTouchListener();
            } else {
                touchListener = null;
            }

            // Line count thresholds map to mboundView24 to 27. For example, lineCount 3 shows 24,
            // 25 and 26 and hides 27, and 0 or a negative count hides all four.
            long lineCountFlags = dirtyFlags & 0x210000001L;
            if (lineCountFlags != 0L) {
                int lineCount;
                if (tweetItem != null) {
                    lineCount = tweetItem.getLineCount();
                } else {
                    lineCount = 0;
                }
                boolean lineCount2 = lineCount > 2;
                boolean lineCount3 = lineCount > 3;
                boolean lineCount0 = lineCount > 0;
                boolean lineCount1 = lineCount > 1;
                if (lineCountFlags != 0L) {
                    lowFlags |= lineCount2 ? 0x2000000000L : 0x1000000000L;
                }
                if (lineCountFlags != 0L) {
                    lowFlags |= lineCount3 ? 0x20L : 0x10L;
                }
                if (lineCountFlags != 0L) {
                    lowFlags |= lineCount0 ? 0x80000000000000L : 0x40000000000000L;
                }
                if (lineCountFlags != 0L) {
                    lowFlags |= lineCount1 ? 0x2000L : 0x1000L;
                }
                lineCountVisibility2 = ((lineCount2) ? (View.VISIBLE) : (View.GONE));
                lineCountVisibility3 = ((lineCount3) ? (View.VISIBLE) : (View.GONE));
                lineCountVisibility0 = ((lineCount0) ? (View.VISIBLE) : (View.GONE));
                lineCountVisibility1 = ((lineCount1) ? (View.VISIBLE) : (View.GONE));
            } else {
                lineCountVisibility1 = 0;
                lineCountVisibility2 = 0;
                lineCountVisibility3 = 0;
                lineCountVisibility0 = 0;
            }

            // The body string is written as the text of bodyText without a visibility change.
            if ((dirtyFlags & 0x201000001L) != 0L && tweetItem != null) {
                body = tweetItem.getBody();
            } else {
                body = null;
            }

            // The subtitle string goes to topPanel, which is hidden when the subtitle is null.
            long subtitleFlags = dirtyFlags & 0x200000201L;
            if (subtitleFlags != 0L) {
                if (tweetItem != null) {
                    subtitle = tweetItem.getSubtitle();
                } else {
                    subtitle = null;
                }
                boolean hasSubtitle = subtitle != null;
                if (subtitleFlags != 0L) {
                    lowFlags |= hasSubtitle ? 0x80000000L : 0x40000000L;
                }
                subtitleVisibility = ((hasSubtitle) ? (View.VISIBLE) : (View.GONE));
            } else {
                subtitle = null;
                subtitleVisibility = 0;
            }

            // The int from getMarginTop is used as a color for subtitleText, labelText and
            // topPanel.
            if ((dirtyFlags & 0x200000101L) != 0L && tweetItem != null) {
                primaryTextColor = tweetItem.getMarginTop();
            } else {
                primaryTextColor = 0;
            }

            // Sort key values of 0 or less hide editIcon and authorText, so the "0" a null item
            // produces is never visible.
            long sortKeyFlags = dirtyFlags & 0x200040001L;
            if (sortKeyFlags != 0L) {
                if (tweetItem != null) {
                    sortKey = tweetItem.getSortKey();
                } else {
                    sortKey = 0L;
                }
                // For example, sort key 15 yields the text "15" in authorText and both editIcon
                // and authorText VISIBLE.
                sortKeyText = String.valueOf(sortKey);
                hasSortKey = sortKey > 0L;
                if (sortKeyFlags != 0L) {
                    lowFlags |= hasSortKey ? 0x800L : 0x400L;
                }
                sortKeyVisibility = ((hasSortKey) ? (View.VISIBLE) : (View.GONE));
            } else {
                sortKeyText = null;
                sortKey = 0L;
                sortKeyVisibility = 0;
                hasSortKey = false;
            }

            // isVisible picks the single-line or normal dimension for the thumbnail size and for
            // the middleRow padding. A null item uses the normal sizes.
            long singleLineFlags = dirtyFlags & 0x200000003L;
            if (singleLineFlags != 0L) {
                boolean singleLine;
                if (tweetItem != null) {
                    singleLine = tweetItem.isVisible();
                } else {
                    singleLine = false;
                }
                if (singleLineFlags != 0L) {
                    if (singleLine) {
                        dirtyFlags |= 0x80000000000000L;
                        lowFlags |= 0x800000L;
                    }
                    else {
                        dirtyFlags |= 0x40000000000000L;
                        lowFlags |= 0x400000L;
                    }
                }
                float dimension;
                if (singleLine) {
                    dimension = thumbnailIcon.getResources()
                            .getDimension(R.dimen.status_item_icon_size_single_line);
                } else {
                    dimension = thumbnailIcon.getResources()
                            .getDimension(R.dimen.status_item_icon_size_normal);
                }
                // getDimension returns pixels as a float, and the cast truncates. For example,
                // 40.7 becomes 40.
                iconSize = (int) dimension;
                itemPadding = (int) middleRow.getResources()
                        .getDimension(singleLine ? R.dimen.status_item_padding_single_line
                        : R.dimen.status_item_padding_normal);
            } else {
                iconSize = 0;
                itemPadding = 0;
            }

            // Mask 0x280000001 uses bit 0x80000000. A deletable item shows favoriteIcon, and any
            // other item hides it.
            long deletableFlags = dirtyFlags & 0x280000001L;
            if (deletableFlags != 0L) {
                boolean deletable;
                if (tweetItem != null) {
                    deletable = tweetItem.isDeletable();
                } else {
                    deletable = false;
                }
                if (deletableFlags != 0L) {
                    lowFlags |= deletable ? 0x200L : 0x100L;
                }
                deletableVisibility = ((deletable) ? (View.VISIBLE) : (View.GONE));
            } else {
                deletableVisibility = 0;
            }

            // A null display name hides headerLayout. The name itself is not written to any view
            // here.
            long displayNameFlags = dirtyFlags & 0x200000041L;
            if (displayNameFlags != 0L) {
                if (tweetItem != null) {
                    displayName = tweetItem.getDisplayName();
                } else {
                    displayName = null;
                }
                boolean hasDisplayName = displayName != null;
                if (displayNameFlags != 0L) {
                    lowFlags |= hasDisplayName ? 0x200000000000L : 0x100000000000L;
                }
                displayNameVisibility = ((hasDisplayName) ? (View.VISIBLE) : (View.GONE));
            } else {
                displayName = null;
                displayNameVisibility = 0;
            }

            // The int from getMarginStart colors six text views, from authorText through
            // summaryText, under mask 0x200080001.
            if ((dirtyFlags & 0x200080001L) != 0L && tweetItem != null) {
                secondaryTextColor = tweetItem.getMarginStart();
            } else {
                secondaryTextColor = 0;
            }

            // The spanned text goes into tagText, which is hidden when the text is null.
            long spannedTextFlags = dirtyFlags & 0x200000801L;
            if (spannedTextFlags != 0L) {
                if (tweetItem != null) {
                    spannedText = tweetItem.getSpannedText();
                } else {
                    spannedText = null;
                }
                boolean hasSpannedText = spannedText != null;
                if (spannedTextFlags != 0L) {
                    dirtyFlags |= hasSpannedText ? 0x2000000000L : 0x1000000000L;
                }
                spannedTextVisibility = ((hasSpannedText) ? (View.VISIBLE) : (View.GONE));
            } else {
                spannedText = null;
                spannedTextVisibility = 0;
            }

            // The label is written into topRow, whose visibility is driven by the spanned subtitle
            // instead.
            if ((dirtyFlags & 0x204000001L) != 0L && tweetItem != null) {
                label2 = tweetItem.getLabel();
            } else {
                label2 = null;
            }

            // The description goes into labelText, which is hidden when the description is null.
            long descriptionFlags = dirtyFlags & 0x200000401L;
            if (descriptionFlags != 0L) {
                if (tweetItem != null) {
                    description = tweetItem.getDescription();
                } else {
                    description = null;
                }
                boolean hasDescription = description != null;
                if (descriptionFlags != 0L) {
                    lowFlags |= hasDescription ? 0x200000L : 0x100000L;
                }
                descriptionVisibility = ((hasDescription) ? (View.VISIBLE) : (View.GONE));
            } else {
                description = null;
                descriptionVisibility = 0;
            }

            // A translated item shows moreIcon, and any other item hides it.
            long translatedFlags = dirtyFlags & 0x220000001L;
            if (translatedFlags != 0L) {
                boolean translated;
                if (tweetItem != null) {
                    translated = tweetItem.isTranslated();
                } else {
                    translated = false;
                }
                if (translatedFlags != 0L) {
                    dirtyFlags |= translated ? 0x800000000000L : 0x400000000000L;
                }
                translatedVisibility = ((translated) ? (View.VISIBLE) : (View.GONE));
            } else {
                translatedVisibility = 0;
            }

            // The id group mask 0x200060001 covers both the id bit 0x20000 and the sort key bit
            // 0x40000, because bottomPanel depends on both. hasId is any id greater than 0.
            long idFlags = dirtyFlags & 0x200060001L;
            if (idFlags != 0L) {
                long id;
                if (tweetItem != null) {
                    id = tweetItem.getId();
                } else {
                    id = 0L;
                }
                hasId = id > 0L;
                if (idFlags != 0L) {
                    if (hasId) {
                        lowFlags |= 0x8000000000L;
                    }
                    else {
                        lowFlags |= 0x4000000000L;
                    }
                }
                // The narrower mask 0x200020001 leaves out the sort key bit, so a sort-key-only
                // change does not touch the id views.
                long idTextFlags = dirtyFlags & 0x200020001L;
                if (idTextFlags != 0L) {
                    if (hasId) {
                        lowFlags |= 0x800000000000000L;
                    }
                    else {
                        lowFlags |= 0x400000000000000L;
                    }
                }
                // For example, id 0 hides statusIcon and summaryText, and id 42 shows both with
                // the text "42". When only the sort key bit is dirty, these values are computed
                // but not written.
                if (idTextFlags != 0L && !hasId) {
                    idVisibility = View.GONE;
                } else {
                    idVisibility = View.VISIBLE;
                }
                if (idTextFlags != 0L) {
                    idText = String.valueOf(id);
                } else {
                    idText = null;
                }
            } else {
                idText = null;
                hasId = false;
                idVisibility = 0;
            }

            // The int from getBackgroundColor is widened to float later and used as the text size
            // of displayNameText and tagText.
            if ((dirtyFlags & 0x200001001L) != 0L && tweetItem != null) {
                secondaryTextSize = tweetItem.getBackgroundColor();
            } else {
                secondaryTextSize = 0;
            }

            // The title goes into subtitleText, which is hidden when the title is null.
            long titleFlags = dirtyFlags & 0x200010001L;
            if (titleFlags != 0L) {
                if (tweetItem != null) {
                    title = tweetItem.getTitle();
                } else {
                    title = null;
                }
                boolean hasTitle = title != null;
                if (titleFlags != 0L) {
                    dirtyFlags |= hasTitle ? 0x2000000000000000L : 0x1000000000000000L;
                }
                titleVisibility = ((hasTitle) ? (View.VISIBLE) : (View.GONE));
            } else {
                title = null;
                titleVisibility = 0;
            }

            // The int from getIconResId is passed to setTextColor on tagText, so it is treated as
            // a color value.
            if ((dirtyFlags & 0x200004001L) != 0L && tweetItem != null) {
                tagTextColor = tweetItem.getIconResId();
            } else {
                tagTextColor = 0;
            }

            // The int from getMarginBottom colors displayNameText.
            if ((dirtyFlags & 0x208000001L) != 0L && tweetItem != null) {
                spannedSubtitleTextColor = tweetItem.getMarginBottom();
            } else {
                spannedSubtitleTextColor = 0;
            }

            // The wider mask 0x200000019 also reacts to the removable bit, because hintText shows
            // when either bookmarked or removable is true.
            if ((dirtyFlags & 0x200000019L) != 0L) {
                if (tweetItem != null) {
                    bookmarked = tweetItem.isBookmarked();
                } else {
                    bookmarked = false;
                }
                if ((dirtyFlags & 0x200000009L) != 0L) {
                    if (bookmarked) {
                        dirtyFlags |= 0x80000000000L;
                    }
                    else {
                        dirtyFlags |= 0x40000000000L;
                    }
                }
                // The not-bookmarked mark 0x40000000000 in the local lowFlags tells the block
                // after the compute phase to re-read isRemovable for the combined hint.
                if ((dirtyFlags & 0x200000019L) != 0L) {
                    if (bookmarked) {
                        lowFlags |= 0x80000000000L;
                    }
                    else {
                        lowFlags |= 0x40000000000L;
                    }
                }
                // deleteIcon is shown for a bookmarked item. When only the removable bit is dirty,
                // the outer mask matches but deleteIcon is not written, so the VISIBLE chosen here
                // has no effect.
                if ((dirtyFlags & 0x200000009L) != 0L && !bookmarked) {
                    bookmarkedVisibility = View.GONE;
                } else {
                    bookmarkedVisibility = View.VISIBLE;
                }
            } else {
                bookmarked = false;
                bookmarkedVisibility = 0;
            }

            // Bit 0x100000000 is the checked property. A checked item shows bottomRow, and any
            // other item hides it.
            long checkedFlags = dirtyFlags & 0x300000001L;
            if (checkedFlags != 0L) {
                boolean checked;
                if (tweetItem != null) {
                    checked = tweetItem.isChecked();
                } else {
                    checked = false;
                }
                if (checkedFlags != 0L) {
                    lowFlags |= checked ? 0x2L : 0x1L;
                }
                checkedVisibility = ((checked) ? (View.VISIBLE) : (View.GONE));
            } else {
                checkedVisibility = 0;
            }

            // Mask 0x200800005 includes the expanded bit 0x4 because the quote frame drawable
            // depends on both the spanned subtitle and the expanded state.
            long spannedSubtitleFlags = dirtyFlags & 0x200800005L;
            if (spannedSubtitleFlags != 0L) {
                if (tweetItem != null) {
                    spannedSubtitle = tweetItem.getSpannedSubtitle();
                } else {
                    spannedSubtitle = null;
                }
                hasSpannedSubtitle = spannedSubtitle != null;
                // Setting 0x800000000000000 when the subtitle is present is what makes the quote
                // frame block below run.
                if (spannedSubtitleFlags != 0L) {
                    if (hasSpannedSubtitle) {
                        dirtyFlags |= 0x800000000000000L;
                    }
                    else {
                        dirtyFlags |= 0x400000000000000L;
                    }
                }
                // The visibility is computed only without the expanded bit, so a change of
                // expanded state alone does not rewrite these five views.
                long spannedSubtitleVisibilityFlags = dirtyFlags & 0x200800001L;
                if (spannedSubtitleVisibilityFlags != 0L) {
                    if (hasSpannedSubtitle) {
                        lowFlags |= 0x20000000000000L;
                    }
                    else {
                        lowFlags |= 0x10000000000000L;
                    }
                }
                if (spannedSubtitleVisibilityFlags != 0L) {
                    spannedSubtitleVisibility = ((hasSpannedSubtitle) ? (View.VISIBLE) : (View.GONE));
                } else {
                    spannedSubtitleVisibility = 0;
                }
            } else {
                spannedSubtitle = null;
                hasSpannedSubtitle = false;
                spannedSubtitleVisibility = 0;
            }
        } else {
            // Nothing is dirty. Every value stays at its default, and no view write below matches
            // because each write needs a bit that is clear here.
            protectedDrawable = null;
            sortKeyText = null;
            verifiedDrawable = null;
            retweetDrawable = null;
            menuDrawable = null;
            backgroundDrawable = null;
            clickListener = null;
            tagEllipsize = null;
            authorName = null;
            imageUrl = null;
            touchListener = null;
            body = null;
            subtitle = null;
            displayName = null;
            spannedText = null;
            label2 = null;
            description = null;
            idText = null;
            title = null;
            spannedSubtitle = null;
            bookmarkedVisibility = 0;
            highlightRulesVisibility = 0;
            readMoreVisibility = 0;
            muteRulesVisibility = 0;
            sortKeyVisibility = 0;
            sourceRuleVisibility = 0;
            imageCountVisibility3 = 0;
            imageCountVisibility2 = 0;
            imageCountVisibility1 = 0;
            imageCountVisibility0 = 0;
            lineCountVisibility3 = 0;
            lineCountVisibility2 = 0;
            lineCountVisibility1 = 0;
            deletableVisibility = 0;
            itemPadding = 0;
            iconSize = 0;
            removable = false;
            expanded = false;
            index = 0;
            mediaListVisibility = 0;
            notReadMoreVisibility = 0;
            sortKey = 0L;
            hasSortKey = false;
            hasId = false;
            bookmarked = false;
            hasSpannedSubtitle = false;
            removableVisibility = 0;
            lineCountVisibility0 = 0;
            textSize = 0;
            tagSingleLine = false;
            authorNameVisibility = 0;
            subtitleVisibility = 0;
            primaryTextColor = 0;
            displayNameVisibility = 0;
            secondaryTextColor = 0;
            spannedTextVisibility = 0;
            descriptionVisibility = 0;
            translatedVisibility = 0;
            secondaryTextSize = 0;
            titleVisibility = 0;
            idVisibility = 0;
            tagTextColor = 0;
            spannedSubtitleTextColor = 0;
            checkedVisibility = 0;
            spannedSubtitleVisibility = 0;
        }

        // The combined hint needs removable, but removable is read only when bit 0x10 is in the
        // mask. When the item is not bookmarked, this re-reads isRemovable so a change to the
        // bookmarked bit 0x8 still sees the current value.
        if ((lowFlags & 0x40000000000L) != 0L) {
            if (tweetItem != null) {
                removable = tweetItem.isRemovable();
            }
            if ((dirtyFlags & 0x200000011L) != 0L) {
                if (removable) {
                    dirtyFlags |= 0x800000000L;
                }
                else {
                    dirtyFlags |= 0x400000000L;
                }
            }
        }

        // Runs only when a spanned subtitle was found in this pass. expanded is re-read because
        // the expanded block may have been skipped, leaving it false.
        long quoteFrameFlags = dirtyFlags & 0x800000000000000L;
        Drawable quoteFrameDrawable;
        if (quoteFrameFlags != 0L) {
            if (tweetItem != null) {
                expanded = tweetItem.isExpanded();
            }
            if (quoteFrameFlags != 0L) {
                if (expanded) {
                    dirtyFlags |= 0x2000000000000L;
                }
                else {
                    dirtyFlags |= 0x1000000000000L;
                }
            }
            if ((dirtyFlags & 0x200000005L) != 0L) {
                if (expanded) {
                    dirtyFlags |= 0x20000000000000L | 0x200000000000000L;
                    lowFlags |= 0x80000L | 0x20000000L | 0x200000000L;
                }
                else {
                    dirtyFlags |= 0x10000000000000L | 0x100000000000000L;
                    lowFlags |= 0x40000L | 0x10000000L | 0x100000000L;
                }
            }
            // Also marks which favorite drawable to load, so the favorite block sees the expanded
            // state even when it was read here rather than in the compute phase.
            if ((dirtyFlags & 0x200100005L) != 0L) {
                lowFlags = expanded ? lowFlags | 0x2000000L : lowFlags | 0x1000000L;
            }
            // For example, an expanded item with a spanned subtitle gets quote_frame_light as the
            // middlePanel background, and a collapsed one gets quote_frame_dark.
            quoteFrameDrawable = AppCompatResources.getDrawable(middlePanel.getContext(),
                    expanded ? R.drawable.quote_frame_light : R.drawable.quote_frame_dark);
        } else {
            quoteFrameDrawable = null;
        }

        // Set when the id group ran and the id was not positive. hasSortKey is re-read so
        // bottomPanel can still show for a positive sort key when only the id bit was dirty. A
        // null item keeps the earlier local sortKey.
        if ((lowFlags & 0x4000000000L) != 0L) {
            hasSortKey = (tweetItem != null ? tweetItem.getSortKey() : sortKey) > 0L;
            if ((dirtyFlags & 0x200040001L) != 0L) {
                lowFlags |= hasSortKey ? 0x800L : 0x400L;
            }
        }

        long spannedSubtitleFlags = dirtyFlags & 0x200800005L;
        // middlePanel loses its background when the subtitle is null, and shows the quote frame
        // otherwise.
        Drawable quoteBackground = spannedSubtitleFlags != 0L ? (hasSpannedSubtitle ? quoteFrameDrawable : null) : null;

        // bottomPanel shows when the id or the sort key is positive. For example, id 0 with sort
        // key 7 gives VISIBLE, and both at 0 gives GONE.
        long idFlags = dirtyFlags & 0x200060001L;
        int idOrSortKeyVisibility;
        if (idFlags != 0L) {
            // An id above 0 decides the result without needing the sort key value.
            if (hasId) {
                hasSortKey = true;
            }
            if (idFlags != 0L) {
                lowFlags |= hasSortKey ? 0x200000000000000L : 0x100000000000000L;
            }
            idOrSortKeyVisibility = ((hasSortKey) ? (View.VISIBLE) : (View.GONE));
        } else {
            idOrSortKeyVisibility = 0;
        }

        // hintText shows when the item is bookmarked or removable. For example, not bookmarked but
        // removable gives VISIBLE, and neither gives GONE.
        long bookmarkedFlags = dirtyFlags & 0x200000019L;
        int removableOrBookmarkedVisibility;
        if (bookmarkedFlags != 0L) {
            if (bookmarked) {
                removable = true;
            }
            if (bookmarkedFlags != 0L) {
                lowFlags |= removable ? 0x80L : 0x40L;
            }
            removableOrBookmarkedVisibility = ((removable) ? (View.VISIBLE) : (View.GONE));
        } else {
            removableOrBookmarkedVisibility = 0;
        }

        Drawable darkFavoriteDrawable;
        Drawable lightFavoriteDrawable;
        // Loads a favorite drawable only when the expanded block or the quote frame block marked a
        // branch in this pass. 0x1000000 asks for the dark variant and 0x2000000 for the light
        // one.
        if ((lowFlags & 0x3000000L) != 0L) {
            if (tweetItem != null) {
                likeIcon = tweetItem.isLikeIcon();
            }
            if ((lowFlags & 0x1000000L) != 0L) {
                lowFlags |= likeIcon ? 0x8000L : 0x4000L;
            }
            if ((lowFlags & 0x2000000L) != 0L) {
                lowFlags |= likeIcon ? 0x800000000000L : 0x400000000000L;
            }
            if ((lowFlags & 0x1000000L) != 0L) {
                // isLikeIcon picks between the like and favorite resources. For example, a
                // collapsed item with likeIcon true gets like_dark.
                darkFavoriteDrawable = AppCompatResources.getDrawable(editIcon.getContext(),
                        likeIcon ? R.drawable.like_dark : R.drawable.favorite_dark);
            } else {
                darkFavoriteDrawable = null;
            }
            if ((lowFlags & 0x2000000L) != 0L) {
                if (likeIcon) {
                    lightFavoriteDrawable = AppCompatResources.getDrawable(editIcon.getContext(), R.drawable.like_light);
                } else {
                    lightFavoriteDrawable = AppCompatResources.getDrawable(editIcon.getContext(), R.drawable.favorite_light);
                }
            } else {
                lightFavoriteDrawable = null;
            }
        } else {
            darkFavoriteDrawable = null;
            lightFavoriteDrawable = null;
        }

        long favoriteFlags = dirtyFlags & 0x200100005L;
        // Expanded rows take the light drawable and collapsed rows the dark one. This matches the
        // branch marked earlier, so the chosen drawable was loaded.
        Drawable favoriteDrawable = favoriteFlags != 0L ? (expanded ? lightFavoriteDrawable : darkFavoriteDrawable) : null;

        // The apply phase starts here. Each write uses the same mask that computed its value, so
        // the placeholder defaults from skipped groups never reach a view.
        if (favoriteFlags != 0L) {
            ImageViewBindingAdapter.setImageDrawable(editIcon, favoriteDrawable);
        }
        // editIcon shares the sort key visibility with authorText, which shows the sort key as
        // text.
        if ((dirtyFlags & 0x200040001L) != 0L) {
            editIcon.setVisibility(sortKeyVisibility);
            TextViewBindingAdapter.setText(authorText, sortKeyText);
            authorText.setVisibility(sortKeyVisibility);
        }
        // Swaps the light or dark drawables on four icons and the middleRow background together,
        // so they always match the same expanded state.
        if ((dirtyFlags & 0x200000005L) != 0L) {
            ImageViewBindingAdapter.setImageDrawable(deleteIcon, protectedDrawable);
            ImageViewBindingAdapter.setImageDrawable(shareIcon, menuDrawable);
            ImageViewBindingAdapter.setImageDrawable(statusIcon, retweetDrawable);
            ImageViewBindingAdapter.setImageDrawable(arrowIcon, verifiedDrawable);
            ViewBindingAdapter.setBackground(middleRow, backgroundDrawable);
        }
        if ((dirtyFlags & 0x200000009L) != 0L) {
            deleteIcon.setVisibility(bookmarkedVisibility);
        }
        if ((dirtyFlags & 0x200000001L) != 0L) {
            shareIcon.setVisibility(readMoreVisibility);
            avatarIcon.setVisibility(muteRulesVisibility);
            thumbnailIcon.setVisibility(sourceRuleVisibility);
            countText.setVisibility(highlightRulesVisibility);
            dateText.setVisibility(notReadMoreVisibility);
            timeText.setVisibility(mediaListVisibility);
        }
        // The index is passed as both the layout width and the layout height of avatarIcon.
        if ((dirtyFlags & 0x200200001L) != 0L) {
            RecyclableImageView.setLayoutWidth(avatarIcon, index);
            RecyclableImageView.setLayoutHeight(avatarIcon, index);
        }
        if ((dirtyFlags & 0x200020001L) != 0L) {
            statusIcon.setVisibility(idVisibility);
            TextViewBindingAdapter.setText(summaryText, idText);
            summaryText.setVisibility(idVisibility);
        }
        // Applies the single-line or normal thumbnail size and the row padding chosen from
        // isVisible.
        if ((dirtyFlags & 0x200000003L) != 0L) {
            RecyclableImageView.setLayoutWidth(thumbnailIcon, iconSize);
            RecyclableImageView.setLayoutHeight(thumbnailIcon, iconSize);
            ViewBindingAdapter.setPadding(middleRow, itemPadding);
        }
        if ((dirtyFlags & 0x200000021L) != 0L) {
            thumbnailIcon.setOnClickListener(clickListener);
        }
        if ((dirtyFlags & 0x200000011L) != 0L) {
            arrowIcon.setVisibility(removableVisibility);
        }
        if ((dirtyFlags & 0x280000001L) != 0L) {
            favoriteIcon.setVisibility(deletableVisibility);
        }
        if ((dirtyFlags & 0x220000001L) != 0L) {
            moreIcon.setVisibility(translatedVisibility);
        }
        if ((dirtyFlags & 0x210000001L) != 0L) {
            mboundView24.setVisibility(lineCountVisibility0);
            mboundView25.setVisibility(lineCountVisibility1);
            mboundView26.setVisibility(lineCountVisibility2);
            mboundView27.setVisibility(lineCountVisibility3);
        }
        if ((dirtyFlags & 0x240000001L) != 0L) {
            mboundView30.setVisibility(imageCountVisibility0);
            mboundView31.setVisibility(imageCountVisibility1);
            mboundView32.setVisibility(imageCountVisibility2);
            mboundView33.setVisibility(imageCountVisibility3);
        }
        if ((dirtyFlags & 0x200010001L) != 0L) {
            TextViewBindingAdapter.setText(subtitleText, title);
            subtitleText.setVisibility(titleVisibility);
        }
        // The same size value goes to nine text views. A size of 0 from a null item is passed
        // through unchanged.
        if ((dirtyFlags & 0x200000081L) != 0L) {
            float size = textSize;
            TextViewBindingAdapter.setTextSize(subtitleText, size);
            TextViewBindingAdapter.setTextSize(labelText, size);
            TextViewBindingAdapter.setTextSize(authorText, size);
            TextViewBindingAdapter.setTextSize(topRow, size);
            TextViewBindingAdapter.setTextSize(titleText, size);
            TextViewBindingAdapter.setTextSize(bodyText, size);
            TextViewBindingAdapter.setTextSize(valueText, size);
            TextViewBindingAdapter.setTextSize(summaryText, size);
            TextViewBindingAdapter.setTextSize(topPanel, size);
        }
        if ((dirtyFlags & 0x200000101L) != 0L) {
            subtitleText.setTextColor(primaryTextColor);
            labelText.setTextColor(primaryTextColor);
            topPanel.setTextColor(primaryTextColor);
        }
        if ((dirtyFlags & 0x200000401L) != 0L) {
            TextViewBindingAdapter.setText(labelText, description);
            labelText.setVisibility(descriptionVisibility);
        }
        if ((dirtyFlags & 0x200080001L) != 0L) {
            authorText.setTextColor(secondaryTextColor);
            topRow.setTextColor(secondaryTextColor);
            titleText.setTextColor(secondaryTextColor);
            bodyText.setTextColor(secondaryTextColor);
            valueText.setTextColor(secondaryTextColor);
            summaryText.setTextColor(secondaryTextColor);
        }
        if ((dirtyFlags & 0x300000001L) != 0L) {
            bottomRow.setVisibility(checkedVisibility);
        }
        if ((dirtyFlags & 0x204000001L) != 0L) {
            TextViewBindingAdapter.setText(topRow, label2);
        }
        // One spanned subtitle visibility drives five views, including middlePanel, so the whole
        // quoted area shows or hides together.
        if ((dirtyFlags & 0x200800001L) != 0L) {
            topRow.setVisibility(spannedSubtitleVisibility);
            titleText.setVisibility(spannedSubtitleVisibility);
            TextViewBindingAdapter.setText(displayNameText, spannedSubtitle);
            displayNameText.setVisibility(spannedSubtitleVisibility);
            bodyText.setVisibility(spannedSubtitleVisibility);
            middlePanel.setVisibility(spannedSubtitleVisibility);
        }
        if ((dirtyFlags & 0x202000001L) != 0L) {
            TextViewBindingAdapter.setText(titleText, imageUrl);
        }
        // displayNameText and tagText share a second size value that is separate from the
        // nine-view size above.
        if ((dirtyFlags & 0x200001001L) != 0L) {
            float size = secondaryTextSize;
            TextViewBindingAdapter.setTextSize(displayNameText, size);
            TextViewBindingAdapter.setTextSize(tagText, size);
        }
        if ((dirtyFlags & 0x208000001L) != 0L) {
            displayNameText.setTextColor(spannedSubtitleTextColor);
        }
        if ((dirtyFlags & 0x200008001L) != 0L) {
            displayNameText.setOnTouchListener(touchListener);
            tagText.setOnTouchListener(touchListener);
        }
        if ((dirtyFlags & 0x201000001L) != 0L) {
            TextViewBindingAdapter.setText(bodyText, body);
        }
        if ((dirtyFlags & 0x200400001L) != 0L) {
            TextViewBindingAdapter.setText(valueText, authorName);
            valueText.setVisibility(authorNameVisibility);
        }
        if ((dirtyFlags & 0x200000201L) != 0L) {
            TextViewBindingAdapter.setText(topPanel, subtitle);
            topPanel.setVisibility(subtitleVisibility);
        }
        if ((dirtyFlags & 0x200000801L) != 0L) {
            TextViewBindingAdapter.setText(tagText, spannedText);
            tagText.setVisibility(spannedTextVisibility);
        }
        // Writes singleLine first and ellipsize second, as computed from highlighted.
        if ((dirtyFlags & 0x200002001L) != 0L) {
            tagText.setSingleLine(tagSingleLine);
            tagText.setEllipsize(tagEllipsize);
        }
        if ((dirtyFlags & 0x200004001L) != 0L) {
            tagText.setTextColor(tagTextColor);
        }
        if ((dirtyFlags & 0x200000041L) != 0L) {
            headerLayout.setVisibility(displayNameVisibility);
        }
        // Uses the id group mask, so a change in either the id or the sort key can rewrite
        // bottomPanel.
        if (idFlags != 0L) {
            bottomPanel.setVisibility(idOrSortKeyVisibility);
        }
        // Written whenever the spanned subtitle mask is dirty, including on an expanded state
        // change, so the frame switches between light and dark.
        if (spannedSubtitleFlags != 0L) {
            ViewBindingAdapter.setBackground(middlePanel, quoteBackground);
        }
        // Written when either the bookmarked or the removable bit is dirty.
        if (bookmarkedFlags != 0L) {
            hintText.setVisibility(removableOrBookmarkedVisibility);
        }
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // True while either word has bits. Reading both under the lock gives a consistent view
            // against concurrent setters.
            return mDirtyFlags != 0 || lowFlags != 0;
        }
    }
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Only local field 0, the item, is observed. Events for any other field return false and
        // cause no rebind.
        switch (localFieldId) {
            case 0 :
                return onChangeItem((net.allavia.sobacha.timeline.item.TweetItem) object, fieldId);
        }
        return false;
    }
}
