// Stand-in for QMUI arch's QMUIFragment (not served by the registries): a plain androidx Fragment
// that the app's page fragments extend.
package com.qmuiteam.qmui.arch;

import androidx.fragment.app.Fragment;

/** Base fragment of the app's pages. */
public class QMUIFragment extends Fragment {
}
