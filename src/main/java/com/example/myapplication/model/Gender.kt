package com.example.myapplication.model

// 性别枚举
enum class Gender(val label: String) { MALE("男"), FEMALE("女") }
