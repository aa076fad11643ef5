/*
 * Shows the banner after biometric setup succeeds by inflating fragment_biometric_success. When
 * AppConfig reports non-fingerprint auth, the description is set from R.string.face_success and
 * the title from R.string.face_success_desc; otherwise the layout's own texts stay.
 */
package app.biometric

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import app.binding.StatusBannerBinding
import com.fentafen.AtHome.R
import com.fentafen.athome.util.AppConfig

    class BiometricSuccessFragment : Fragment() {

        /**
         * Assigned in onCreateView before the texts are changed; it is a lateinit property.
         */
        lateinit var binding: StatusBannerBinding

        override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
        ): View? {
            binding =
                DataBindingUtil.inflate(inflater, R.layout.fragment_biometric_success, container, false)
            if (!AppConfig.isFingerprintAuth()) {
                binding.description.text = getString(R.string.face_success)
                binding.title.text = getString(R.string.face_success_desc)
            }
            return binding.root
        }

    }
