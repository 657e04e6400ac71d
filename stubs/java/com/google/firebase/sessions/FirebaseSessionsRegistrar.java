// Stand-in for com.google.firebase.sessions.FirebaseSessionsRegistrar (firebase-sessions is not served):
// registers no components.
package com.google.firebase.sessions;

import com.google.firebase.components.Component;
import com.google.firebase.components.ComponentRegistrar;

import java.util.Collections;
import java.util.List;

public class FirebaseSessionsRegistrar implements ComponentRegistrar {
    @Override
    public List<Component<?>> getComponents() {
        return Collections.emptyList();
    }
}
