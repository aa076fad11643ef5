package com.zalbetia.dxa.core.data.repository
