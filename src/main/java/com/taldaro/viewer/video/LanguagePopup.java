package com.taldaro.viewer.video;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import app.core.BusProvider;
import com.taldaro.viewer.ViewerResources.IdResources;
import com.taldaro.viewer.ViewerResources.LayoutResources;
import com.taldaro.viewer.video.subtitle.SubtitleCue;
import events.VideoEvents.LanguageChangedEvent;

import java.util.Collection;
import java.util.Locale;
import java.util.Map;

public class LanguagePopup extends PopupWindow implements View.OnClickListener {
    public LanguagePopup(Context context, Map<String, Collection<SubtitleCue>> cueMap) {
        super(context);

        setOutsideTouchable(true);

        LayoutInflater inflater = LayoutInflater.from(context);
        final View container = inflater.inflate(LayoutResources.subtitle_language_popup, null, false);
        container.findViewById(IdResources.subtitle_off).setOnClickListener(this);
        container.findViewById(IdResources.subtitle_english).setOnClickListener(this);
        container.findViewById(IdResources.subtitle_korean).setOnClickListener(this);
        if (cueMap != null) {
            if (cueMap.get(Locale.ENGLISH.getISO3Language()) != null) {
                container.findViewById(IdResources.subtitle_english).setVisibility(View.VISIBLE);
            }
            if (cueMap.get(Locale.KOREAN.getISO3Language()) != null) {
                container.findViewById(IdResources.subtitle_korean).setVisibility(View.VISIBLE);
            }
        }

        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setContentView(container);
    }

    private boolean shown = false;

    private void clearShown() {
        shown = false;
    }

    public boolean isShown() {
        return shown;
    }

    @Override
    public void dismiss() {
        super.dismiss();

        new Handler().postDelayed(this::clearShown, 320);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == IdResources.subtitle_off) {
            BusProvider.post(new LanguageChangedEvent(null));
            dismiss();
        } else if (view.getId() == IdResources.subtitle_english) {
            BusProvider.post(new LanguageChangedEvent(Locale.ENGLISH.getISO3Language()));
            dismiss();
        } else if (view.getId() == IdResources.subtitle_korean) {
            BusProvider.post(new LanguageChangedEvent(Locale.KOREAN.getISO3Language()));
            dismiss();
        }
    }

    @Override
    public void showAsDropDown(View anchor, int xOff, int yOff) {
        super.showAsDropDown(anchor, xOff, yOff);

        shown = true;
    }
}
