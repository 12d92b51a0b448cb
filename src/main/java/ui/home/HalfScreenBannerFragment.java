/*
 * Shows one advertisement banner page. newInstance stores the advertisement's index in the
 * fragment arguments, and onCreateView reads that index back to fetch the advertisement from
 * AppData, then fills in the banner image and wires its tap.
 */
package ui.home;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import app.config.AppData;
import res.LayoutIds;
import res.ViewIds;
import sg.com.brabera.mcdonalds.util.LoaderImageView;
import sg.com.brabera.mcdonalds.util.StringUtils;
import sg.com.brabera.wos.rests.v2.data.business.Advertisement;

/**
 * One page of the home banner: the image of the advertisement at the given index, which opens what
 * the advertisement names when tapped.
 */
public class HalfScreenBannerFragment extends Fragment {
    private static final String AD_INDEX = "AD_INDEX";

    /**
     * The index goes into the arguments bundle rather than a field because Android recreates
     * fragments through the no-argument constructor and restores their arguments, so the index
     * survives that recreation.
     */
    public static HalfScreenBannerFragment newInstance(int adIndex) {
        HalfScreenBannerFragment fragment = new HalfScreenBannerFragment();
        Bundle args = new Bundle();
        args.putInt(AD_INDEX, adIndex);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(LayoutIds.half_screen_banner, container, false);
        final Advertisement advertisement = AppData.getInstance().getAdvertisement(getArguments().getInt(AD_INDEX));
        // When AppData returns null for the index, the inflated layout is returned with no image
        // loaded and no click handler, so the page shows empty instead of throwing.
        if (advertisement != null) {
            LoaderImageView image = (LoaderImageView) view.findViewById(ViewIds.banner_image);
            image.setContentDescription(StringUtils.getAdvertisementText(advertisement));
            image.loadImage(advertisement.getImageUrl(), 0, 0);
            image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MenuNavigationActivity.openAdvertisement(getActivity(), advertisement.getType(), advertisement.getExtraId());
                }
            });
        }
        return view;
    }
}
