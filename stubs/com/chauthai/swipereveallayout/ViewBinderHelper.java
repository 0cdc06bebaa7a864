// Stand-in for SwipeRevealLayout's ViewBinderHelper (chauthai, not served): keeps each row's open state and swipe lock by id across recycling.
package com.chauthai.swipereveallayout;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class ViewBinderHelper {

    private final Map<String, Boolean> openStates = new HashMap<>();
    private final Map<String, SwipeRevealLayout> layouts = new HashMap<>();
    private final Set<String> lockedIds = new HashSet<>();
    private boolean openOnlyOne;

    /** Shows the state kept for the id; a recycled layout leaves the id it showed before. */
    public void bind(SwipeRevealLayout layout, String id) {
        layouts.values().removeIf(bound -> bound == layout);
        layouts.put(id, layout);
        layout.setStateListener(null);
        if (Boolean.TRUE.equals(openStates.get(id))) {
            layout.open(false);
        } else {
            layout.close(false);
        }
        layout.setLockDrag(lockedIds.contains(id));
        layout.setStateListener(new SwipeRevealLayout.StateListener() {
            @Override
            public void onOpened(SwipeRevealLayout opened) {
                openStates.put(id, true);
                if (openOnlyOne) closeOthers(id);
            }

            @Override
            public void onClosed(SwipeRevealLayout closed) {
                openStates.put(id, false);
            }
        });
    }

    public void setOpenOnlyOne(boolean openOnlyOne) {
        this.openOnlyOne = openOnlyOne;
    }

    public void lockSwipe(String id) {
        lockedIds.add(id);
        SwipeRevealLayout layout = layouts.get(id);
        if (layout != null) layout.setLockDrag(true);
    }

    private void closeOthers(String openId) {
        for (Map.Entry<String, SwipeRevealLayout> entry : layouts.entrySet()) {
            if (!entry.getKey().equals(openId) && entry.getValue().isOpened()) {
                entry.getValue().close(true);
            }
        }
        for (Map.Entry<String, Boolean> state : openStates.entrySet()) {
            if (!state.getKey().equals(openId)) state.setValue(false);
        }
    }
}
