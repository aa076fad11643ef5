/*
 * Inflates the lending card's layout through data binding inside a Robolectric activity, gives it
 * a model and a click handler, and checks that the description text and a click on the card reach
 * the views; it then sets the handler to null and checks that a click no longer reaches the old
 * listener.
 */
package app.binding

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import androidx.databinding.DataBindingUtil
import app.model.LendingTreeModel
import app.pod.ViewClickListener
import com.fentafen.AtHome.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DataBindingTest {

    @Test
    fun inflatedBindingShowsItsModelAndRunsItsClickHandler() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val binding: LendingTreeBinding =
            DataBindingUtil.inflate(LayoutInflater.from(activity), R.layout.card_lending_tree, null, false)
        var clicked: View? = null
        binding.setModel(LendingTreeModel("See your offers"))
        binding.setHandler(object : ViewClickListener {
            override fun onViewClicked(view: View) { clicked = view }
        })
        // Applies the pending model and handler now; bindings otherwise wait for the next frame,
        // so the text check and the click below could run before the views change.
        binding.executePendingBindings()

        assertEquals("See your offers", binding.descriptionText.text.toString())
        binding.cardView.performClick()
        assertSame(binding.cardView, clicked)

        // A null handler takes the listener off again.
        clicked = null
        binding.setHandler(null)
        binding.executePendingBindings()
        binding.cardView.performClick()
        assertEquals(null, clicked)
    }
}
