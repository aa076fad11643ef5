/*
 * Subclass of g1_2 that only passes its two constructor arguments to super.
 */
package io.realm;

class v_2 extends g1_2 {

    v_2(BaseRealm baseRealm, io.realm.internal.b_2 holder) {
        super(baseRealm, holder);
    }
}
