package com.normerel.sdk.data.webrtc.capture.appcapture
