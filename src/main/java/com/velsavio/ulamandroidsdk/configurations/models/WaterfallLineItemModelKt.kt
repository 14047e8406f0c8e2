package com.velsavio.ulamandroidsdk.configurations.models
