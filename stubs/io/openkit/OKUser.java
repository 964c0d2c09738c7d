// Stand-in for OpenKit's signed-in user (stubs/, see README): holds the scores and achievement progress that
// were submitted while the user was signed in.
package io.openkit;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OKUser {
    final List<OKScore> scores = new ArrayList<>();
    final Map<Integer, Integer> achievementProgress = new HashMap<>();
}
