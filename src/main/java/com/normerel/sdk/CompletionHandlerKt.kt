package com.normerel.sdk
