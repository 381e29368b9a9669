/*
 * Fills a page layer with one QuizButton per link element of the page's content, then routes taps
 * on those buttons by element name. setPage fetches the page's elements and binds each one to a
 * button. Clickable buttons get either a click listener or, for grouped audio, a touch handler.
 * The click listener dispatches through onItemClick to pen, web, audio, image, video, widget or
 * page-jump handling. The touch handler presses every child that shares the group id and plays
 * audio on a release inside the button. The handlers open files, start activities or post bus
 * events.
 */
package com.taldaro.viewer.layer;

import content.model.ContentItem;

import events.Events;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import app.core.BusProvider;

import com.taldaro.AppResources;
import com.taldaro.util.IntentUtils;
import com.taldaro.viewer.ViewScale;
import com.taldaro.viewer.video.NamedValue;
import com.taldaro.viewer.util.ContentInfo;
import com.taldaro.viewer.util.FileOpener;
import com.taldaro.viewer.util.PageBitmapCache;
import com.taldaro.viewer.util.ResourceLoader;
import com.taldaro.viewer.util.UnzipTask;
import com.taldaro.viewer.widget.WidgetActivity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public class LinkLayer extends PageLayer {

    /**
     * Removes every item whose Path attribute is null or empty from the list passed in, changing
     * it in place, and returns that same list. Null input comes back as null.
     */
    private List<ContentItem> filterEmptyItems(List<ContentItem> items) {
        if (items != null) {
            Iterator<ContentItem> iterator = items.iterator();
            while (iterator != null && iterator.hasNext()) {
                ContentItem item = iterator.next();
                if (TextUtils.isEmpty(item.getAttribute("Path"))) {
                    iterator.remove();
                }
            }
        }
        return items;
    }

    /**
     * Lets TouchHandler set the pressed state on the layer it was given.
     */
    static void setChildPressed(LinkLayer layer, int id, boolean pressed) {
        layer.setChildPressedById(id, pressed);
    }

    /**
     * Matches by view id, so every child given the same audio group id changes its pressed state
     * together.
     */
    private void setChildPressedById(int id, boolean pressed) {
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i).getId() == id) {
                getChildAt(i).setPressed(pressed);
            }
        }
    }

    /**
     * Posts a pen event only when the cache reports single-page mode. The item itself is not read.
     */
    private void onPenClick(ContentItem item) {
        if (PageBitmapCache.getInstance(getContext()).isSinglePage()) {
            BusProvider.post(new Events.PenEvent());
        }
    }

    private void setItemClickListener(View link) {
        link.setOnClickListener((View view)
                -> LinkLayer.this.onItemClick(view));
    }

    /**
     * Tracks one touch gesture on a grouped audio button. DOWN records the button's bounds in
     * parent coordinates. A MOVE outside those bounds, or a CANCEL, clears the pressed state. An
     * UP inside them plays the audio.
     */
    class TouchHandler implements OnTouchListener {

        private Rect bounds;

        LinkLayer layer;
        int itemId;

        TouchHandler(LinkLayer parent, int itemId) {
            layer = parent;
            this.itemId = itemId;
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    int left = v.getLeft();
                    int top = v.getTop();
                    int right = v.getRight();
                    int bottom = v.getBottom();
                    // The bounds are in the parent's coordinates, so later touch points are
                    // shifted by the view's left and top before testing.
                    bounds = new Rect(left, top, right, bottom);

                    setChildPressed(layer, itemId, true);
                    break;
                // Staying inside the bounds breaks out. Leaving them falls through into the CANCEL
                // case and un-presses the whole group.
                case MotionEvent.ACTION_MOVE:
                    // For example, with the view's left at 100, a touch at local x 30 is tested as
                    // x 130.
                    if (bounds.contains(v.getLeft() + (int) event.getX(), v.getTop() + (int) event.getY())) {
                        break;
                    }
                case MotionEvent.ACTION_CANCEL:
                    setChildPressed(layer, itemId, false);
                    break;
                case MotionEvent.ACTION_UP:
                    if (bounds.contains(v.getLeft() + (int) event.getX(), v.getTop() + (int) event.getY())) {
                        ContentItem item = (ContentItem) v.getTag();
                        handleFileClick(layer, v, item);
                    }
                    setChildPressed(layer, itemId, false);
                    break;
            }
            // Returning false leaves the event unconsumed, so the view's own touch handling still
            // runs.
            return false;
        }
    }

    /**
     * The group number becomes the view id, which is how setChildPressedById finds the members of
     * a group.
     */
    private void setItemTouchListener(View link, int group) {
        link.setId(group);
        link.setOnTouchListener(new TouchHandler(this, group));
    }

    static void handleFileClick(LinkLayer layer, View link, ContentItem item) {
        layer.handleAudioClick(link, item);
    }

    /**
     * Plays the first file of the filtered list, passing the whole list and the item's parsed
     * subtitles. A QuizButton stops blinking whenever at least one file with a Path exists.
     */
    private void handleAudioClick(View link, ContentItem item) {
        List<ContentItem> files = filterEmptyItems(item.getChildren("file"));
        if (files != null && files.size() > 0) {
            ContentItem file = files.get(0);
            if (file != null && file.getAttribute("Path") != null) {
                FileOpener.openAudio(getContext(), file.getAttribute("Path"), files, SubtitleHelper.parseSubtitles(item));
            }
            if (link instanceof QuizButton) {
                ((QuizButton) link).stopBlink();
            }
        }
    }

    /**
     * The useExternalBrowser resource picks the route. When true, tel: URLs (matched
     * case-insensitively) go to the dialer and all other URLs to a browser. When false, an
     * OpenWebLinkEvent is posted instead.
     */
    private void openWeb(String url) {
        // open with external apps
        if (getContext().getResources().getBoolean(AppResources.BoolIds.useExternalBrowser)) {
            if (url != null && url.toLowerCase(Locale.US).startsWith("tel:")) {
                IntentUtils.dialPhone(getContext(), url);
            }
            else {
                IntentUtils.openWebPage(getContext(), url);
            }
        }
        // open inside the viewer
        else {
            BusProvider.post(new Events.OpenWebLinkEvent(url));
        }
    }

    /**
     * Starts WidgetActivity with the unpacked folder as "path" and the start file as "index".
     */
    private void openWidget(String dir, String file) {
        Intent intent = new Intent(getContext(), WidgetActivity.class);
        intent.putExtra("path", dir);
        intent.putExtra("index", file);
        getContext().startActivity(intent);
    }

    private void showImages(ArrayList<ContentItem> files) {
        FileOpener.playAudioList(files);
    }

    /**
     * A null list adds nothing. Buttons that are not clickable are still added, just without
     * listeners. A non-numeric group attribute throws NumberFormatException before addView, so
     * that one button is dropped while the loop goes on.
     */
    private void addLinks(ArrayList<ContentItem> linkInfo, LayoutRect.PageTransform pageInfo) {
        if (linkInfo == null) {
            return;
        }

        int count = linkInfo.size();
        for (int i = 0; i < count; i++) {
            ContentItem item = linkInfo.get(i);
            try {
                QuizButton button = new QuizButton(getContext(), null);
                button.bind(item, getPageNumber(), pageInfo);

                if (button.isClickable()) {
                    if ("audio".equals(item.name) && !TextUtils.isEmpty(item.getAttribute("group"))) {
                        setItemTouchListener(button, Integer.parseInt(item.getAttribute("group")));
                    }
                    else {
                        setItemClickListener(button);
                    }
                }
                addView(button);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
    }

    private void openPageLink(int page) {
        // Posts the target page, with this layer's page number minus one as the source page.
        BusProvider.post(new Events.PageJumpEvent(page, getPageNumber() - 1));
    }

    /**
     * Needs a file child with a Path. With no parsed subtitle commands it calls openSubtitle;
     * otherwise the commands are passed to writeSubtitles.
     */
    private void playVideo(ContentItem item) {
        if (item == null || item.getChild("file") == null) {
            return;
        }

        ContentItem video = item.getChild("file");
        String path = video.getAttribute("Path");

        if (path != null) {
            List<NamedValue> commands = SubtitleHelper.parseSubtitles(item);
            if (commands.size() == 0) {
                SubtitleHelper.openSubtitle(getContext(), path);
            }
            else {
                SubtitleHelper.writeSubtitles(getContext(), path, commands);
            }
        }
    }

    /**
     * Returns silently if the file child, its Path or the item's dir attribute is missing. If the
     * expanded folder already exists, the widget opens at once. Otherwise UnzipTask extracts the
     * archive, and its callback opens the widget on success.
     */
    private void openWidgetItem(ContentItem item) {
        // widget

        ContentItem zippedObj = item.getChild("file");
        if (zippedObj == null) {
            return;
        }

        String zipUrl = zippedObj.getAttribute("Path");        // zipped file
        if (zipUrl == null) {
            return;
        }
        // The stored Path is relative, so it is prefixed with the resource root.
        zipUrl = ResourceLoader.resourcePath + zipUrl;
        String dir = item.getAttribute("dir");
        if (dir == null) {
            return;
        }
        String expandedDir = FileOpener.getFolder(dir);
        String selected = zippedObj.getAttribute("Index");

        if (UnzipTask.fileExists(expandedDir)) {
            openWidget(expandedDir, selected);
        }
        else {
            new UnzipTask(getContext(), zipUrl, expandedDir, true,
                    (success, destination) -> onDownloadFinished(selected, success, destination)).execute();
        }
    }

    /**
     * Dispatches on the element name, and unknown names do nothing. A pagelink Index is treated as
     * 1-based, so Index 5 jumps to page 4. A non-numeric Index throws NumberFormatException.
     */
    private void onItemClick(View v) {
        ContentItem item = (ContentItem) v.getTag();
        String type = item.name;
        switch (type) {
            case "pen":
                onPenClick(item);
                break;
            case "web":
                openWeb(item.text);
                break;
            case "audio":
                handleAudioClick(v, item);
                break;
            case "image":
                showImages(item.getChildren("file"));
                break;
            case "video":
                playVideo(item);
                break;
            case "widget":
                openWidgetItem(item);
                break;
            case "pagelink":
                openPageLink(Integer.parseInt(item.getAttribute("Index")) - 1);
                break;
        }
    }

    // opens the widget once its archive has been unpacked
    private void onDownloadFinished(String index, boolean success, final String destination) {
        // A failed unpack is ignored, so nothing opens and no message is shown.
        if (success) {
            openWidget(destination, index);
        }
    }

    public LinkLayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setPage(int page) {
        // Buttons are only added after super.setPage has run for a new page or a cleared layer; a
        // repeat call for the same page keeps the existing buttons.
        if (getPageNumber() == page && !isCleared()) {
            return;
        }

        super.setPage(page);
        addLinks(ContentInfo.getAudioElements(page), new LayoutRect.PageTransform(ViewScale.mScale));
    }
}
